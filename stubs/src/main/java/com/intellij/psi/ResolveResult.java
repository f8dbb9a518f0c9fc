// Stand-in for the host IDE's API: one element a reference resolves to.
package com.intellij.psi;

public interface ResolveResult {
  PsiElement getElement();
}
