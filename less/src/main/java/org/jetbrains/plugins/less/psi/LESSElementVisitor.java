/*
 * Adds LESS visit methods to the PSI visitor, each falling back to visitElement unless a subclass
 * overrides it.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.PsiElementVisitor;

public class LESSElementVisitor extends PsiElementVisitor {
    public void visitLESSVariable(LESSVariableImpl lessVariable) {
        visitElement(lessVariable);
    }
    public void visitLESSVariableDeclaration(LESSVariableDeclarationImpl lessVariableDeclaration) {
        visitElement(lessVariableDeclaration);
    }
}
