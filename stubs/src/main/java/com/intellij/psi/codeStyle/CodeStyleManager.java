// Stand-in for the host IDE's API: code formatting (XML files get indented).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlFile;

public class CodeStyleManager {
  private static final CodeStyleManager INSTANCE = new CodeStyleManager();

  public static CodeStyleManager getInstance(Project project) {
    return INSTANCE;
  }

  public PsiElement reformat(PsiElement element) {
    if (element instanceof XmlFile) {
      ((XmlFile)element).reformat();
    }
    return element;
  }
}
