/*
 * Reports LESS variables whose reference resolves to nothing. The visitor built for each file
 * visits each LESS variable, asks for its references, and registers a problem with the variable's
 * name when the single poly-variant reference has no resolve results.
 */
package org.jetbrains.plugins.less.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSBundle;
import org.jetbrains.plugins.less.psi.LESSElementVisitor;
import org.jetbrains.plugins.less.psi.LESSVariableImpl;

public class LESSUnresolvedVariableInspection extends LocalInspectionTool {
  @NotNull
  public String getGroupDisplayName() {
    return LESSBundle.message("inspections.group.name");
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return LESSBundle.message("inspections.unresolved.name");
  }

  @NotNull
  public String getShortName() {
    return "LessUnresolvedVariable";
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new LESSElementVisitor() {

      @Override
      public void visitLESSVariable(LESSVariableImpl lessVariable) {
        final PsiReference[] refs = lessVariable.getReferences();
        // Only a variable with exactly one reference that supports multiple results is checked;
        // zero, several, or a plain reference are never reported.
        if (refs.length == 1 && refs[0] instanceof PsiPolyVariantReference) {
          // Passing true for incompleteCode lets resolution return candidates even when the code
          // is incomplete, so only a variable with no candidate at all is reported.
          final ResolveResult[] resolveResults = ((PsiPolyVariantReference) refs[0]).multiResolve(true);
          if (resolveResults.length == 0) {
            // The problem is registered with an empty quick-fix array, so no automatic fix is
            // offered.
            holder.registerProblem(lessVariable, LESSBundle.message("inspections.unresolved.variable", lessVariable.getName()),
                                   new LocalQuickFix[0]);
          }
        }
      }

    };
  }
}
