// Stand-in for the host IDE's API: walks over the PSI tree.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiTreeUtil {
  public static PsiElement getDeepestFirst(PsiElement element) {
    while (element.getFirstChild() != null) {
      element = element.getFirstChild();
    }
    return element;
  }

  /** The leaf after this element in the file, or null at the end. */
  public static PsiElement nextLeaf(PsiElement element) {
    while (element.getNextSibling() == null) {
      element = element.getParent();
      if (element == null || element instanceof PsiFile) {
        return null;
      }
    }
    return getDeepestFirst(element.getNextSibling());
  }
}
