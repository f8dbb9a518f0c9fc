// Stand-in for the host IDE's API: the CSS plug-in's PSI of the declaration block of a ruleset.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssBlock extends PsiElement {
}
