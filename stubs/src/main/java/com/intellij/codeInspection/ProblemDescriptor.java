// Stand-in for the host IDE's API: a problem an inspection found on an element.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public class ProblemDescriptor {
  private final PsiElement myElement;
  private final String myDescriptionTemplate;

  public ProblemDescriptor(PsiElement element, String descriptionTemplate) {
    myElement = element;
    myDescriptionTemplate = descriptionTemplate;
  }

  public PsiElement getPsiElement() {
    return myElement;
  }

  public String getDescriptionTemplate() {
    return myDescriptionTemplate;
  }
}
