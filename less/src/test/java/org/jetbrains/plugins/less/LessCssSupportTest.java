/*
 * Checks the two CSS extension points that the LESS plug-in fills, each taken as the first
 * registered extension. The element descriptor provider is checked against the first child of a
 * one-rule LESS file, and the lexer of the supported-file-types provider is run on a short
 * snippet.
 */
package org.jetbrains.plugins.less;

import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.index.CssSupportedFileTypesProvider;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LessCssSupportTest extends LessTestCase {
  @Test
  void descriptorProviderClaimsLessFilesAcceptsAnySelectorAndDelegatesProperties() {
    PsiElement element = parse(".a { color: red; }").getFirstChild();
    // The first registered provider is expected to be the LESS one, which claims parsed LESS
    // elements but not null.
    CssElementDescriptorProvider provider = CssElementDescriptorProvider.EP_NAME.getExtensionList().get(0);
    assertTrue(provider.isMyContext(element));
    assertFalse(provider.isMyContext(null));
    // Unknown selector and pseudo-class names are still accepted, while an unknown property name
    // gives null instead of a descriptor.
    assertTrue(provider.isPossibleSelector("no-such-element", element));
    assertTrue(provider.isPossiblePseudoClass("no-such-class", element));
    assertEquals("color", provider.getPropertyDescriptor("color", element).getPropertyName());
    assertNull(provider.getPropertyDescriptor("no-such-property", element));
    assertNull(provider.getColorByValue("red"));
    assertFalse(provider.providesClassicCss());
    // A style reference over offsets 0 to 1 of the element is built, but it resolves to nothing.
    assertNull(provider.getStyleReference(element, 0, 1, false).resolve());
  }

  @Test
  void indexProviderLexesLessFiles() {
    CssSupportedFileTypesProvider provider = CssSupportedFileTypesProvider.EP_NAME.getExtensionList().get(0);
    assertEquals("LESS", provider.getSupportedFileType().getName());
    assertEquals("LESS", provider.getLanguage().getID());
    Lexer lexer = provider.getLexer();
    // The two adjacent block comments come back as one token, so two advances step past it and the
    // space to reach the variable.
    lexer.start("/* a *//* b */ @v");
    assertEquals("/* a *//* b */", lexer.getTokenText());
    lexer.advance();
    lexer.advance();
    assertEquals("LESS_VARIABLE", lexer.getTokenType().toString());
  }
}
