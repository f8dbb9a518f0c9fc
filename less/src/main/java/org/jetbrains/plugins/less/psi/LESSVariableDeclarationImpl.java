/*
 * A named LESS variable declaration node whose first child is the name and whose last child is the
 * value. Renaming parses a fresh name through LESSElementGenerator and swaps it in, and LESS
 * visitors are routed to their declaration-specific method.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.openapi.util.IconLoader;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSVariableDeclarationImpl extends CompositePsiElement implements PsiNamedElement {
    /**
     * Loaded once and shared by all declarations as their display icon.
     */
    public static final Icon VARIABLE_ICON = IconLoader.getIcon("/nodes/variable.png");

    protected LESSVariableDeclarationImpl() {
        super(LESSElementTypes.LESS_VARIABLE_DECLARATION);
    }

    public String getName() {
        // The name is the whole text of the first child.
        return getNamedElement().getText();
    }

    public PsiElement getNamedElement() {
        return getFirstChild();
    }

    public PsiElement getValue() {
        return getLastChild();
    }

    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        final PsiElement namedElement = this.getNamedElement();
        final PsiElement newNamedElement = LESSElementGenerator.createLESSVariableDeclarationName(this.getProject(), name);
        // Only the name node is replaced; the value stays, and this same declaration is returned.
        namedElement.replace(newNamedElement);
        return this;
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        // Other visitors get the default dispatch, so generic tree walks still reach this node.
        if (visitor instanceof LESSElementVisitor) {
            ((LESSElementVisitor) visitor).visitLESSVariableDeclaration(this);
        } else super.accept(visitor);
    }

    public Icon getIcon(final int flags) {
         return VARIABLE_ICON; 
    }
}
