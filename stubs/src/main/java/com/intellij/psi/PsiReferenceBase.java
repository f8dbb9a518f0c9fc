// Stand-in for the host IDE's API: the base of a reference from one element.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;

  public PsiReferenceBase(T element) {
    myElement = element;
  }

  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot rename a reference of " + myElement);
  }
}
