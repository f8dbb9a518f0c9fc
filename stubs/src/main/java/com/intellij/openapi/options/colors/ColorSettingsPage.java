// Stand-in for the host IDE's API: a page of the colour settings (colorSettingsPage).
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

import javax.swing.Icon;
import java.util.Map;

public interface ColorSettingsPage {
  ExtensionPointName<ColorSettingsPage> EP_NAME = ExtensionPointName.create("com.intellij.colorSettingsPage");

  String getDisplayName();

  Icon getIcon();

  AttributesDescriptor[] getAttributeDescriptors();

  ColorDescriptor[] getColorDescriptors();

  SyntaxHighlighter getHighlighter();

  String getDemoText();

  Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap();
}
