// Stand-in for the host IDE's API: element types that every language shares.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface TokenType {
  IElementType ERROR_ELEMENT = new IElementType("ERROR_ELEMENT", null);
}
