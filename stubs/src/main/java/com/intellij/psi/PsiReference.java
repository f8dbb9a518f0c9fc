// Stand-in for the host IDE's API: a reference from an element to the element it names.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  /** The element referred to, or null if there is none. */
  PsiElement resolve();

  /** The names that could be written here, for completion. */
  Object[] getVariants();

  /** Changes the reference's text when the element it refers to is renamed; returns the changed element. */
  PsiElement handleElementRename(String newElementName) throws IncorrectOperationException;
}
