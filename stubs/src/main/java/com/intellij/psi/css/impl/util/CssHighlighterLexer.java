// Stand-in for the host IDE's API: the CSS plug-in's highlighting lexer. It tells property names (an identifier in
// a block before ":") and property values (after it) from selectors. Its state holds the delegate's state in the
// low byte and its own flags above it.
package com.intellij.psi.css.impl.util;

import com.intellij.lexer.DelegateLexer;
import com.intellij.lexer.Lexer;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

public class CssHighlighterLexer extends DelegateLexer {
  private static final int DELEGATE_STATE = 0xff;
  private static final int INSIDE_BLOCK = 0x100;
  private static final int IN_PROPERTY_VALUE = 0x200;

  protected boolean myInsideBlock;
  private boolean myInPropertyValue;
  private int myDelegateState;

  public CssHighlighterLexer(Lexer delegate) {
    super(delegate);
  }

  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    initState(initialState);
    super.start(buffer, startOffset, endOffset, myDelegateState);
  }

  protected void initState(int initialState) {
    myDelegateState = initialState & DELEGATE_STATE;
    myInsideBlock = (initialState & INSIDE_BLOCK) != 0;
    myInPropertyValue = (initialState & IN_PROPERTY_VALUE) != 0;
  }

  public int getState() {
    return super.getState() | (myInsideBlock ? INSIDE_BLOCK : 0) | (myInPropertyValue ? IN_PROPERTY_VALUE : 0);
  }

  public IElementType getTokenType() {
    IElementType type = super.getTokenType();
    if (type == CssElementTypes.CSS_IDENT && myInsideBlock) {
      return myInPropertyValue ? CssElementTypes.CSS_PROPERTY_VALUE : CssElementTypes.CSS_PROPERTY_NAME;
    }
    return type;
  }

  public void advance() {
    IElementType type = super.getTokenType();
    if (type == CssElementTypes.CSS_LBRACE || type == CssElementTypes.CSS_RBRACE) {
      myInsideBlock = type == CssElementTypes.CSS_LBRACE;
      myInPropertyValue = false;
    }
    else if (type == CssElementTypes.CSS_COLON && myInsideBlock) {
      myInPropertyValue = true;
    }
    else if (type == CssElementTypes.CSS_SEMICOLON) {
      myInPropertyValue = false;
    }
    super.advance();
  }
}
