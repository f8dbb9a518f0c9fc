// Stand-in for the host IDE's API: the CSS plug-in's descriptors of plain CSS: a small table of properties,
// HTML elements, pseudo-classes and colour names.
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssSimpleSelector;
import com.intellij.psi.css.CssTerm;

import java.awt.Color;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class CssElementDescriptorProviderImpl extends CssElementDescriptorProvider {
  /**
   * Holds thirteen properties, each with a few fixed keyword values ("padding" has none), unlike
   * the plug-in, which describes the whole CSS property set.
   */
  private static final Map<String, String[]> PROPERTIES = new LinkedHashMap<>();
  private static final Map<String, Color> COLORS = new LinkedHashMap<>();
  private static final String[] SELECTORS = {"a", "body", "div", "h1", "h2", "img", "li", "p", "span", "table", "ul"};
  private static final String[] PSEUDO_CLASSES = {"active", "first-child", "focus", "hover", "link", "visited"};

  static {
    String[] colors = {"black", "blue", "gray", "green", "orange", "purple", "red", "white", "yellow"};
    String[] borderStyles = {"none", "solid", "dashed", "dotted"};
    PROPERTIES.put("background", colors);
    PROPERTIES.put("background-color", colors);
    PROPERTIES.put("border", borderStyles);
    PROPERTIES.put("border-color", colors);
    PROPERTIES.put("border-left", borderStyles);
    PROPERTIES.put("border-right", borderStyles);
    PROPERTIES.put("color", colors);
    PROPERTIES.put("display", new String[]{"block", "inline", "none"});
    PROPERTIES.put("font-size", new String[]{"small", "medium", "large"});
    PROPERTIES.put("height", new String[]{"auto"});
    PROPERTIES.put("margin", new String[]{"auto"});
    PROPERTIES.put("padding", new String[0]);
    PROPERTIES.put("width", new String[]{"auto"});
    Color[] values = {Color.BLACK, Color.BLUE, new Color(128, 128, 128), new Color(0, 128, 0), new Color(255, 165, 0),
      new Color(128, 0, 128), Color.RED, Color.WHITE, Color.YELLOW};
    for (int i = 0; i < colors.length; i++) {
      COLORS.put(colors[i], values[i]);
    }
  }

  public boolean isMyContext(PsiElement context) {
    return true;
  }

  public CssPropertyDescriptor getPropertyDescriptor(String propertyName, PsiElement context) {
    String[] values = PROPERTIES.get(propertyName);
    return values == null ? null : new CssPropertyDescriptor() {
      public String getPropertyName() {
        return propertyName;
      }

      public String[] getValues() {
        return values;
      }
    };
  }

  public boolean isPossibleSelector(String selector, PsiElement context) {
    return Arrays.asList(SELECTORS).contains(selector);
  }

  public boolean isPossiblePseudoClass(String pseudoClass, PsiElement context) {
    return Arrays.asList(PSEUDO_CLASSES).contains(pseudoClass);
  }

  public String[] getPossiblePseudoClasses(PsiElement context) {
    return PSEUDO_CLASSES.clone();
  }

  public String[] getPropertyNames(PsiElement context) {
    return PROPERTIES.keySet().toArray(new String[0]);
  }

  public String[] getSimpleSelectors(PsiElement context) {
    return SELECTORS.clone();
  }

  public PsiElement[] getDeclarationsForSimpleSelector(CssSimpleSelector selector) {
    return PsiElement.EMPTY_ARRAY;
  }

  public PsiElement getDocumentationElementForSelector(String selectorName, PsiElement context) {
    return null;
  }

  public boolean providesClassicCss() {
    return true;
  }

  public String generateDocForSelector(String selector, PsiElement context) {
    return null;
  }

  public PsiReference getStyleReference(PsiElement element, int start, int end, boolean caseSensitive) {
    return null;
  }

  /**
   * Only the nine names in COLORS give a colour, in any letter case, so a hex value such as
   * "#ff0000" gives null here, unlike the plug-in, which also reads hex colours.
   */
  public Color getColorByValue(String value) {
    return COLORS.get(value.toLowerCase());
  }

  public boolean isColorTerm(CssTerm term) {
    return getColorByValue(term.getText()) != null;
  }
}
