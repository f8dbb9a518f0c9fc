// Stand-in for the host IDE's API: the CSS plug-in's PSI of a ruleset (selectors and a declaration block).
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssRuleset extends PsiElement {
  CssBlock getBlock();
}
