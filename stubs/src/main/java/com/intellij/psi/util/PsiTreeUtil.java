// Stand-in for the host IDE's API: walks over the PSI tree.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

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

  /** The element and all below it that the filter accepts, in tree order. */
  public static PsiElement[] collectElements(PsiElement element, PsiElementFilter filter) {
    List<PsiElement> result = new ArrayList<>();
    collect(element, filter, result);
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  private static void collect(PsiElement element, PsiElementFilter filter, List<PsiElement> result) {
    if (filter.isAccepted(element)) {
      result.add(element);
    }
    for (PsiElement child : element.getChildren()) {
      collect(child, filter, result);
    }
  }
}
