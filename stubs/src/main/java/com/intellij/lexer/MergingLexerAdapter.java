// Stand-in for the host IDE's API: a lexer that joins runs of adjacent tokens of one type into one token.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * On the first query after start or advance, takes the delegate's token and moves the delegate
 * past it. For a type in the set, it also skips every following token of that type. The end is the
 * delegate's next start, or the start at the end.
 */
public class MergingLexerAdapter extends DelegateLexer {
  private final TokenSet myTokensToMerge;
  private IElementType myTokenType;
  private int myTokenStart;
  private int myState;

  public MergingLexerAdapter(Lexer original, TokenSet tokensToMerge) {
    super(original);
    myTokensToMerge = tokensToMerge;
  }

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  private void locateToken() {
    if (myTokenType != null) {
      return;
    }
    Lexer original = getDelegate();
    myTokenType = original.getTokenType();
    myTokenStart = original.getTokenStart();
    myState = original.getState();
    if (myTokenType == null) {
      return;
    }
    original.advance();
    if (myTokensToMerge.contains(myTokenType)) {
      while (original.getTokenType() == myTokenType) {
        original.advance();
      }
    }
  }

  public int getState() {
    locateToken();
    return myState;
  }

  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  public int getTokenEnd() {
    locateToken();
    return myTokenType == null ? myTokenStart : getDelegate().getTokenStart();
  }

  public void advance() {
    locateToken();
    myTokenType = null;
  }
}
