// Stand-in for the host IDE's API: the annotation holder of the highlighting pass, a list of what was made.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;

public class AnnotationHolderImpl extends ArrayList<Annotation> implements AnnotationHolder {
  public Annotation createInfoAnnotation(PsiElement element, String message) {
    int start = element.getTextOffset();
    Annotation annotation = new Annotation(start, start + element.getTextLength());
    add(annotation);
    return annotation;
  }
}
