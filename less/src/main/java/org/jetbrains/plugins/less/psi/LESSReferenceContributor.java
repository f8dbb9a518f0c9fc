/*
 * Registers a provider that gives every LESSVariableImpl element exactly one
 * LESSVariableReference, which resolves the variable against its own file's declarations.
 */
package org.jetbrains.plugins.less.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;

/**
 * Gives each variable use its one reference to the variable's declarations.
 */
public class LESSReferenceContributor extends PsiReferenceContributor {
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(LESSVariableImpl.class, new PsiReferenceProvider() {
      public PsiReference[] getReferencesByElement(PsiElement element) {
        // The cast holds because the provider is registered for LESSVariableImpl elements only.
        return new PsiReference[]{new LESSVariableReference((LESSVariableImpl) element)};
      }
    });
  }
}
