// Stand-in for the host IDE's API: the CSS plug-in's PSI of a term of a property value.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssTerm extends PsiElement {
}
