// Stand-in for the host IDE's API: a leaf that holds a comment.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
