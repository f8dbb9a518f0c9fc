// Stand-in for the host IDE's API: what a JFlex-generated lexer offers to FlexAdapter.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;

public interface FlexLexer {
  int yystate();

  int getTokenStart();

  int getTokenEnd();

  /** The next token's type, or null at the end. */
  IElementType advance() throws IOException;

  void reset(CharSequence buffer, int start, int end, int initialState);
}
