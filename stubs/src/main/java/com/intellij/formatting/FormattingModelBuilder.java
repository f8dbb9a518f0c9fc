// Stand-in for the host IDE's API: builds the formatting blocks of a language's files (lang.formatter).
package com.intellij.formatting;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public interface FormattingModelBuilder {
  /** The root block of the file that holds the element. */
  Block createModel(PsiElement element, CodeStyleSettings settings);
}
