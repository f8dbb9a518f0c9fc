/*
 * Annotates by handing each element to a fresh LESSAnnotatorVisitor, which writes its results into
 * the given holder.
 */
package org.jetbrains.plugins.less.annotator;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class LESSAnnotator implements Annotator {
  @Override
  public void annotate(@NotNull PsiElement element, @NotNull final AnnotationHolder holder) {
    element.accept(new LESSAnnotatorVisitor(holder));
  }
}
