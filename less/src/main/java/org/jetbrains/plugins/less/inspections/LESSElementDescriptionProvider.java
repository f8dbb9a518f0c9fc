/*
 * Describes CSS elements inside LESS files for the CSS support. Property descriptors, pseudo-class
 * names, property names and simple selectors are delegated to a standard CSS descriptor provider.
 * Selector and pseudo-class names are all accepted as possible, while documentation, declarations,
 * colour lookups and style references yield empty or null results.
 */
package org.jetbrains.plugins.less.inspections;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorProviderImpl;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.LESSFile;

public class LESSElementDescriptionProvider extends CssElementDescriptorProvider {
  /**
   * Standard CSS table provider that the delegating methods below forward to unchanged.
   */
  private final CssElementDescriptorProvider myBaseProvider = new CssElementDescriptorProviderImpl();

  public boolean isMyContext(@Nullable PsiElement context) {
    // Applies only to elements in a LESSFile; a null context is never matched.
    return (context != null && context.getContainingFile() instanceof LESSFile);
  }

  @Override
  public CssPropertyDescriptor getPropertyDescriptor(@NotNull String strName, @Nullable PsiElement context) {
    return myBaseProvider.getPropertyDescriptor(strName, context);
  }

  public boolean isPossibleSelector(@NotNull String strName, @NotNull PsiElement context) {
    // Any selector name is accepted, so no selector in a LESS file is reported as unknown.
    return true;
  }

  public boolean isPossiblePseudoClass(@NotNull String pseudoClassName, @NotNull PsiElement context) {
    return true;
  }


  @NotNull
  @Override
  public String[] getPossiblePseudoClasses(@NotNull PsiElement context) {
    return myBaseProvider.getPossiblePseudoClasses(context);
  }

  @NotNull
  @Override
  public String[] getPropertyNames(@NotNull PsiElement context) {
    return myBaseProvider.getPropertyNames(context);
  }

  @NotNull
  @Override
  public String[] getSimpleSelectors(@NotNull PsiElement context) {
    return myBaseProvider.getSimpleSelectors(context);
  }

  @NotNull
  public PsiElement[] getDeclarationsForSimpleSelector(@NotNull CssSimpleSelector selector) {
    // Selectors never lead to declarations, and the two methods after this return no
    // documentation.
    return PsiElement.EMPTY_ARRAY;
  }

  public PsiElement getDocumentationElementForSelector(@NotNull String value, @Nullable PsiElement context) {
    return null;
  }

  public boolean providesClassicCss() {
    // Returning false tells the CSS support that this provider does not supply standard CSS.
    return false;
  }

  public String generateDocForSelector(@NotNull String selectorName, @NotNull PsiElement context) {
    return null;
  }

  @NotNull
  public PsiReference getStyleReference(PsiElement element, int start, int end, boolean caseSensitive) {
    // The returned reference is anchored on the element, but start and end are not used to set its
    // range.
    return new PsiReferenceBase<PsiElement>(element) {
      @Override
      public PsiElement resolve() {
        // Resolving always gives null, and the variants below are an empty array, so these style
        // references offer no target and no completion.
        return null;
      }

      @NotNull
      public Object[] getVariants() {
        return PsiReference.EMPTY_ARRAY;
      }
    };
  }

  public Color getColorByValue(@NotNull String strName) {
    // No colour is derived from any value, and no term is treated as a colour.
    return null;
  }

  public boolean isColorTerm(@NotNull CssTerm cssTerm) {
    return false;
  }
}
