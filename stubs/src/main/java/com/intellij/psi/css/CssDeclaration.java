// Stand-in for the host IDE's API: the CSS plug-in's PSI of a property declaration.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssDeclaration extends PsiElement {
}
