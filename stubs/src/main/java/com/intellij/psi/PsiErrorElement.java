// Stand-in for the host IDE's API: the element a parser leaves where the text has a syntax error.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
