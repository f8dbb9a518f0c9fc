// Stand-in for the host IDE's API: an inspection whose visitor the host runs over each element of a file
// (localInspection).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

public abstract class LocalInspectionTool {
  public abstract String getGroupDisplayName();

  public abstract String getDisplayName();

  public abstract String getShortName();

  public boolean isEnabledByDefault() {
    return false;
  }

  public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);
}
