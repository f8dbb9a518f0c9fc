// Stand-in for the host IDE's API: a syntax tree node with children that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class CompositePsiElement extends CompositeElement implements PsiElement {
  public CompositePsiElement(IElementType type) {
    super(type);
  }
}
