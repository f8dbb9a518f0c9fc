/*
 * PSI node for a use of a LESS variable, whose name is its own text. References come from the
 * registered providers, and renaming builds a new variable node from text and replaces this one.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSVariableImpl extends CompositePsiElement {
    protected LESSVariableImpl() {
        super(LESSElementTypes.LESS_VARIABLE);
    }

    @NotNull
    public PsiReference[] getReferences() {
        // A null result from the registry throws instead of yielding an empty array.
        PsiReference[] fromProviders = ReferenceProvidersRegistry.getReferencesFromProviders(this, PsiReferenceService.Hints.NO_HINTS);
        if (fromProviders != null) {
            return fromProviders;
        }
        throw new IllegalStateException();
    }

    public PsiElement setName(String newName) {
        // The new name is parsed inside a dummy ruleset; the element returned is the replacement
        // now in the tree, not this node.
        LESSVariableImpl variable = LESSElementGenerator.createLESSVariable(getProject(), newName);
        return replace(variable);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        // Other visitors get the default dispatch, so generic tree walks still reach this node.
        if (visitor instanceof LESSElementVisitor) {
            ((LESSElementVisitor) visitor).visitLESSVariable(this);
        } else super.accept(visitor);
    }

    public String getName() {
        return this.getText();
    }
}
