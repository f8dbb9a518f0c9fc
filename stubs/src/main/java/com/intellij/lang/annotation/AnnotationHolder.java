// Stand-in for the host IDE's API: takes the annotations an annotator makes.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

public interface AnnotationHolder {
  Annotation createInfoAnnotation(PsiElement element, String message);
}
