// Stand-in for the host IDE's API: a token leaf (the CSS plug-in's leaves are XML tokens).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface XmlToken extends PsiElement {
  IElementType getTokenType();
}
