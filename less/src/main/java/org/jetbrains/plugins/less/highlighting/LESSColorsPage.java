/*
 * Supplies the IDE's LESS colour settings page: its name, icon, configurable attribute keys, a
 * highlighter and a sample text. The settings framework calls the getters, and the preview is
 * coloured by a LESSSyntaxHighlighter run over DEMO_TEXT, so the keys listed in ATTRS come from
 * that highlighter class.
 */
package org.jetbrains.plugins.less.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.LESSBundle;
import org.jetbrains.plugins.less.LESSFileType;

public class LESSColorsPage implements ColorSettingsPage {
  /**
   * Exercises variables, arithmetic and a backtick JavaScript expression, so every entry in ATTRS
   * shows up in the preview.
   */
  private static final String DEMO_TEXT =
    "@the-border: 1px;\n" +
    "@base-color: #111;\n" +
    "\n" +
    "#header {\n" +
    "  color: @base-color * 3;\n" +
    "  border-left: @the-border;\n" +
    "  border-right: @the-border * 2;\n" +
    "}\n" +
    "\n" +
    "#footer { \n" +
    "  color: (@base-color + #111) * 1.5;\n" +
    "}\n" +
    "@var: `\"hello\".toUpperCase() + '!'`;";

  /**
   * Each entry pairs a LESSBundle message, used as the label, with a key defined on
   * LESSSyntaxHighlighter; getAttributeDescriptors hands this same array to every caller rather
   * than a copy.
   */
  private static final AttributesDescriptor[] ATTRS = new AttributesDescriptor[]{
    new AttributesDescriptor(LESSBundle.message("color.settings.less.variable"), LESSSyntaxHighlighter.VARIABLE),
    new AttributesDescriptor(LESSBundle.message("color.settings.less.injected.code.delimeter"), LESSSyntaxHighlighter.JS_CODE_DELIM),
    new AttributesDescriptor(LESSBundle.message("color.settings.less.injected.code"), LESSSyntaxHighlighter.INJECTED_CODE),
  };

  /**
   * No plain colour settings exist; only the attribute keys in ATTRS are configurable.
   */
  private static final ColorDescriptor[] COLORS = new ColorDescriptor[0];

  @Nullable
  public Map<String,TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    // The demo text uses no tags, so no tag mapping is needed.
    return Collections.emptyMap();
  }

  @NotNull
  public String getDisplayName() {
    // The page title is looked up in LESSBundle by key, so it follows the bundle's localized text.
    return LESSBundle.message("color.settings.less.name");
  }

  @NotNull
  public Icon getIcon() {
    // Reuses the LESS file type's icon, so the page shows the same icon as LESS files.
    return LESSFileType.LESS_ICON;
  }

  @NotNull
  public AttributesDescriptor[] getAttributeDescriptors() {
    return ATTRS;
  }

  @NotNull
  public ColorDescriptor[] getColorDescriptors() {
    return COLORS;
  }

  @NotNull
  public SyntaxHighlighter getHighlighter() {
    // A fresh highlighter is built on every call rather than being shared between callers.
    return new LESSSyntaxHighlighter();
  }

  @NotNull
  public String getDemoText() {
    return DEMO_TEXT;
  }
}
