// Stand-in for the host IDE's API: a Lexer over a JFlex-generated lexer.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;

/**
 * Reads one token from the flex lexer lazily, on the first query after start or advance. It
 * records the state before reading, so restarting in that state yields the token again. At the
 * end, start and end stay at the last end.
 */
public class FlexAdapter extends Lexer {
  private final FlexLexer myFlex;
  private CharSequence myText;
  private IElementType myTokenType;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;
  private boolean myLocated;

  public FlexAdapter(FlexLexer flex) {
    myFlex = flex;
  }

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myText = buffer;
    myTokenStart = myTokenEnd = startOffset;
    myFlex.reset(buffer, startOffset, endOffset, initialState);
    myLocated = false;
  }

  private void locateToken() {
    if (myLocated) {
      return;
    }
    myLocated = true;
    myTokenStart = myTokenEnd;
    myState = myFlex.yystate();
    try {
      myTokenType = myFlex.advance();
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    if (myTokenType != null) {
      myTokenStart = myFlex.getTokenStart();
      myTokenEnd = myFlex.getTokenEnd();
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
    return myTokenEnd;
  }

  public void advance() {
    locateToken();
    myLocated = false;
  }

  public CharSequence getBufferSequence() {
    return myText;
  }
}
