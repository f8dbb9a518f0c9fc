// Stand-in for the host IDE's API: an element of a parsed file.
package com.intellij.psi;

public interface PsiElement {
  String getText();
}
