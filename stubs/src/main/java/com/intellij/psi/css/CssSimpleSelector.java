// Stand-in for the host IDE's API: the CSS plug-in's PSI of a simple selector.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssSimpleSelector extends PsiElement {
}
