// Stand-in for the host IDE's API: a lexer that hands every call to another one.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

/**
 * Forwards each call unchanged to the lexer given at construction, which subclasses reach through
 * getDelegate.
 */
public class DelegateLexer extends Lexer {
  private final Lexer myDelegate;

  public DelegateLexer(Lexer delegate) {
    myDelegate = delegate;
  }

  public Lexer getDelegate() {
    return myDelegate;
  }

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myDelegate.start(buffer, startOffset, endOffset, initialState);
  }

  public int getState() {
    return myDelegate.getState();
  }

  public IElementType getTokenType() {
    return myDelegate.getTokenType();
  }

  public int getTokenStart() {
    return myDelegate.getTokenStart();
  }

  public int getTokenEnd() {
    return myDelegate.getTokenEnd();
  }

  public void advance() {
    myDelegate.advance();
  }

  public CharSequence getBufferSequence() {
    return myDelegate.getBufferSequence();
  }
}
