// Stand-in for the host IDE's API: the CSS plug-in's PSI of a style sheet file.
package com.intellij.psi.css;

import com.intellij.psi.PsiFile;

public interface CssFile extends PsiFile {
}
