// Stand-in for the host IDE's API: runs an inspection over a file, its visitor visiting each element in tree order.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

public class InspectionEngine {
  public static List<ProblemDescriptor> runInspectionOnFile(PsiFile file, LocalInspectionTool tool) {
    ProblemsHolder holder = new ProblemsHolder();
    PsiElementVisitor visitor = tool.buildVisitor(holder, false);
    for (PsiElement element : PsiTreeUtil.collectElements(file, element -> true)) {
      element.accept(visitor);
    }
    return holder.getResults();
  }
}
