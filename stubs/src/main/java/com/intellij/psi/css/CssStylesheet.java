// Stand-in for the host IDE's API: the CSS plug-in's PSI of a style sheet.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssStylesheet extends PsiElement {
  PsiElement getRulesetList();
}
