// Stand-in for the host IDE's API: the text attribute keys that languages share.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

/**
 * Each key carries fixed colours here; the platform takes them from the colour scheme.
 */
public class SyntaxHighlighterColors {
  public static final TextAttributesKey LINE_COMMENT = key("DEFAULT_LINE_COMMENT", new Color(128, 128, 128), Font.ITALIC);
  public static final TextAttributesKey KEYWORD = key("DEFAULT_KEYWORD", new Color(0, 0, 128), Font.BOLD);
  public static final TextAttributesKey STRING = key("DEFAULT_STRING", new Color(0, 128, 0), Font.BOLD);
  public static final TextAttributesKey NUMBER = key("DEFAULT_NUMBER", new Color(0, 0, 255), Font.PLAIN);
  public static final TextAttributesKey BRACES = key("DEFAULT_BRACES", Color.BLACK, Font.PLAIN);

  private static TextAttributesKey key(String name, Color color, int fontType) {
    return TextAttributesKey.createTextAttributesKey(name, new TextAttributes(color, fontType));
  }
}
