// Stand-in for the host IDE's API: the CSS plug-in's source of properties, selectors and colours for the files
// whose context it claims (css.elementDescriptorProvider).
package com.intellij.psi.css;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.awt.Color;

public abstract class CssElementDescriptorProvider {
  public static final ExtensionPointName<CssElementDescriptorProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.css.elementDescriptorProvider");

  public abstract boolean isMyContext(PsiElement context);

  public abstract CssPropertyDescriptor getPropertyDescriptor(String propertyName, PsiElement context);

  public abstract boolean isPossibleSelector(String selector, PsiElement context);

  public abstract boolean isPossiblePseudoClass(String pseudoClass, PsiElement context);

  public abstract String[] getPossiblePseudoClasses(PsiElement context);

  public abstract String[] getPropertyNames(PsiElement context);

  public abstract String[] getSimpleSelectors(PsiElement context);

  public abstract PsiElement[] getDeclarationsForSimpleSelector(CssSimpleSelector selector);

  public abstract PsiElement getDocumentationElementForSelector(String selectorName, PsiElement context);

  public abstract boolean providesClassicCss();

  public abstract String generateDocForSelector(String selector, PsiElement context);

  public abstract PsiReference getStyleReference(PsiElement element, int start, int end, boolean caseSensitive);

  public abstract Color getColorByValue(String value);

  public abstract boolean isColorTerm(CssTerm term);
}
