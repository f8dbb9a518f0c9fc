// Stand-in for the host IDE's API: gives the references of the elements it is registered for.
package com.intellij.psi;

public abstract class PsiReferenceProvider {
  public abstract PsiReference[] getReferencesByElement(PsiElement element);
}
