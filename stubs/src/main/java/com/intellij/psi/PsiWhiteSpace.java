// Stand-in for the host IDE's API: a leaf that holds whitespace.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
