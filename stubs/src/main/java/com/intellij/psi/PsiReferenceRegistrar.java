// Stand-in for the host IDE's API: reference providers by the class of PSI element they serve.
package com.intellij.psi;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceRegistrar {
  private final List<Class<? extends PsiElement>> myScopes = new ArrayList<>();
  private final List<PsiReferenceProvider> myProviders = new ArrayList<>();

  public void registerReferenceProvider(Class<? extends PsiElement> scope, PsiReferenceProvider provider) {
    myScopes.add(scope);
    myProviders.add(provider);
  }

  public List<PsiReferenceProvider> getProviders(PsiElement element) {
    List<PsiReferenceProvider> result = new ArrayList<>();
    for (int i = 0; i < myScopes.size(); i++) {
      if (myScopes.get(i).isInstance(element)) {
        result.add(myProviders.get(i));
      }
    }
    return result;
  }
}
