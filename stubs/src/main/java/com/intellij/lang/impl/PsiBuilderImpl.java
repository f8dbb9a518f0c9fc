// Stand-in for the host IDE's API: the PsiBuilder. It lexes the whole text first, records the parser's markers in
// order and then builds the tree from them: every token becomes a leaf of the innermost node open at its place.
// Whitespace and comments before a marker's end stay outside it; markers set before the parser has read a token
// start at the very beginning, leading whitespace included.
package com.intellij.lang.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.*;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class PsiBuilderImpl implements PsiBuilder {
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private final TokenSet myComments;
  private final ASTFactory myFactory;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private final List<Object> myProduction = new ArrayList<>();
  private int myCurrent;

  public PsiBuilderImpl(ParserDefinition definition, Lexer lexer, ASTFactory factory, CharSequence text) {
    myText = text;
    myWhitespaces = definition.getWhitespaceTokens();
    myComments = definition.getCommentTokens();
    myFactory = factory != null ? factory : new ASTFactory();
    lexer.start(text);
    while (lexer.getTokenType() != null) {
      myTypes.add(lexer.getTokenType());
      myStarts.add(lexer.getTokenStart());
      lexer.advance();
    }
    myStarts.add(text.length());
  }

  private boolean isSkipped(int lexeme) {
    IElementType type = myTypes.get(lexeme);
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrent < myTypes.size() && isSkipped(myCurrent)) {
      myCurrent++;
    }
  }

  public IElementType getTokenType() {
    skipWhitespace();
    return myCurrent < myTypes.size() ? myTypes.get(myCurrent) : null;
  }

  public String getTokenText() {
    return getTokenType() == null ? null : myText.subSequence(myStarts.get(myCurrent), myStarts.get(myCurrent + 1)).toString();
  }

  public void advanceLexer() {
    if (getTokenType() != null) {
      myCurrent++;
      skipWhitespace();
    }
  }

  public boolean eof() {
    return getTokenType() == null;
  }

  public IElementType rawLookup(int steps) {
    skipWhitespace();
    int lexeme = myCurrent + steps;
    return lexeme >= 0 && lexeme < myTypes.size() ? myTypes.get(lexeme) : null;
  }

  public IElementType lookAhead(int steps) {
    skipWhitespace();
    int lexeme = myCurrent;
    for (int i = 0; i < steps && lexeme < myTypes.size(); i++) {
      lexeme++;
      while (lexeme < myTypes.size() && isSkipped(lexeme)) {
        lexeme++;
      }
    }
    return lexeme < myTypes.size() ? myTypes.get(lexeme) : null;
  }

  public int getCurrentOffset() {
    skipWhitespace();
    return myStarts.get(myCurrent);
  }

  public Marker mark() {
    // The IDE's builder skips whitespace before every marker but the first; this one takes the
    // current position as it stands.
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  public void error(String message) {
    ((StartMarker)mark()).error(message);
  }

  /** Where a marker closed now ends: before the whitespace and comments just passed, but not before what it holds. */
  private int doneLexeme() {
    int lexeme = myCurrent;
    while (lexeme > 0 && isSkipped(lexeme - 1)) {
      lexeme--;
    }
    Object last = myProduction.get(myProduction.size() - 1);
    return Math.max(lexeme, last instanceof StartMarker ? ((StartMarker)last).myLexeme : ((DoneMarker)last).myLexeme);
  }

  public ASTNode getTreeBuilt() {
    StartMarker root = (StartMarker)myProduction.get(0);
    Deque<CompositeElement> open = new ArrayDeque<>();
    CompositeElement result = null;
    int lexeme = 0;
    for (Object event : myProduction) {
      if (event instanceof StartMarker) {
        StartMarker start = (StartMarker)event;
        lexeme = addLeaves(open.peek(), lexeme, start == root ? 0 : start.myLexeme);
        CompositeElement node = createComposite(start);
        if (!open.isEmpty()) {
          open.peek().rawAddChild(node);
        }
        open.push(node);
      }
      else {
        DoneMarker done = (DoneMarker)event;
        lexeme = addLeaves(open.peek(), lexeme, done.myStart == root ? myTypes.size() : done.myLexeme);
        result = open.pop();
      }
    }
    if (!open.isEmpty()) {
      throw new IllegalStateException("Markers left open: " + open);
    }
    return result;
  }

  private CompositeElement createComposite(StartMarker marker) {
    if (marker.myType == TokenType.ERROR_ELEMENT) {
      return new PsiErrorElementImpl(marker.myErrorMessage);
    }
    if (marker.myType instanceof IFileElementType) {
      return new FileElement(marker.myType);
    }
    return myFactory.createComposite(marker.myType);
  }

  private int addLeaves(CompositeElement parent, int from, int to) {
    for (int lexeme = from; lexeme < to; lexeme++) {
      IElementType type = myTypes.get(lexeme);
      CharSequence text = myText.subSequence(myStarts.get(lexeme), myStarts.get(lexeme + 1));
      parent.rawAddChild(myWhitespaces.contains(type) ? new PsiWhiteSpaceImpl(type, text)
                         : myComments.contains(type) ? new PsiCommentImpl(type, text)
                         : myFactory.createLeaf(type, text));
    }
    return Math.max(from, to);
  }

  private class StartMarker implements Marker {
    private final int myLexeme;
    private IElementType myType;
    private String myErrorMessage;

    StartMarker(int lexeme) {
      myLexeme = lexeme;
    }

    public void done(IElementType type) {
      myType = type;
      myProduction.add(new DoneMarker(this, doneLexeme()));
    }

    public void error(String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
    }

    public void drop() {
      myProduction.remove(myProduction.lastIndexOf(this));
    }

    public Marker precede() {
      StartMarker marker = new StartMarker(myLexeme);
      myProduction.add(myProduction.lastIndexOf(this), marker);
      return marker;
    }

    public void rollbackTo() {
      myCurrent = myLexeme;
      myProduction.subList(myProduction.lastIndexOf(this), myProduction.size()).clear();
    }
  }

  private static class DoneMarker {
    private final StartMarker myStart;
    private final int myLexeme;

    DoneMarker(StartMarker start, int lexeme) {
      myStart = start;
      myLexeme = lexeme;
    }
  }
}
