// Stand-in for the host IDE's API: a token of the syntax tree that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class LeafPsiElement extends TreeElement implements PsiElement {
  private final String myText;

  public LeafPsiElement(IElementType type, CharSequence text) {
    super(type);
    myText = text.toString();
  }

  public String getText() {
    return myText;
  }

  public int getTextLength() {
    return myText.length();
  }
}
