// Stand-in for the host IDE's API: the references that the registered contributors' providers give an element.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.psi.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReferenceProvidersRegistry {
  private static final String CONTRIBUTORS = "com.intellij.psi.referenceContributor";
  private static final PsiReferenceRegistrar ourRegistrar = new PsiReferenceRegistrar();
  private static int ourContributorsRegistered;

  /**
   * Hints are ignored in this stub; the host IDE's registry uses them to skip providers that do
   * not accept them.
   */
  public static synchronized PsiReference[] getReferencesFromProviders(PsiElement element, PsiReferenceService.Hints hints) {
    List<PsiReferenceContributor> contributors = Extensions.getExtensions(CONTRIBUTORS);
    for (; ourContributorsRegistered < contributors.size(); ourContributorsRegistered++) {
      contributors.get(ourContributorsRegistered).registerReferenceProviders(ourRegistrar);
    }
    List<PsiReference> references = new ArrayList<>();
    for (PsiReferenceProvider provider : ourRegistrar.getProviders(element)) {
      references.addAll(Arrays.asList(provider.getReferencesByElement(element)));
    }
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }
}
