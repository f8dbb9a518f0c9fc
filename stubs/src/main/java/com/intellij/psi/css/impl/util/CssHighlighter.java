// Stand-in for the host IDE's API: the CSS plug-in's syntax highlighter: the text attribute key of each CSS token.
package com.intellij.psi.css.impl.util;

import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.SyntaxHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public abstract class CssHighlighter implements SyntaxHighlighter {
  public static final TextAttributesKey CSS_COMMENT = key("CSS.COMMENT", SyntaxHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey CSS_KEYWORD = key("CSS.KEYWORD", SyntaxHighlighterColors.KEYWORD);
  public static final TextAttributesKey CSS_STRING = key("CSS.STRING", SyntaxHighlighterColors.STRING);
  public static final TextAttributesKey CSS_NUMBER = key("CSS.NUMBER", SyntaxHighlighterColors.NUMBER);
  public static final TextAttributesKey CSS_BRACES = key("CSS.BRACES", SyntaxHighlighterColors.BRACES);
  public static final TextAttributesKey CSS_IDENT = key("CSS.IDENT", HighlighterColors.TEXT);
  public static final TextAttributesKey CSS_BAD_CHARACTER = key("CSS.BAD_CHARACTER", HighlighterColors.BAD_CHARACTER);
  public static final TextAttributesKey CSS_PROPERTY_NAME =
    TextAttributesKey.createTextAttributesKey("CSS.PROPERTY_NAME", new TextAttributes(new Color(0, 0, 128), Font.BOLD));
  public static final TextAttributesKey CSS_PROPERTY_VALUE =
    TextAttributesKey.createTextAttributesKey("CSS.PROPERTY_VALUE", new TextAttributes(new Color(0, 128, 0), Font.BOLD));
  public static final TextAttributesKey CSS_COLOR =
    TextAttributesKey.createTextAttributesKey("CSS.COLOR", new TextAttributes(new Color(0, 0, 255), Font.PLAIN));
  public static final TextAttributesKey CSS_FUNCTION =
    TextAttributesKey.createTextAttributesKey("CSS.FUNCTION", new TextAttributes(new Color(0, 128, 128), Font.PLAIN));
  public static final TextAttributesKey CSS_URL =
    TextAttributesKey.createTextAttributesKey("CSS.URL", new TextAttributes(new Color(0, 128, 0), Font.PLAIN));

  private static final Map<IElementType, TextAttributesKey> KEYS = new HashMap<>();

  static {
    KEYS.put(CssElementTypes.CSS_COMMENT, CSS_COMMENT);
    KEYS.put(CssElementTypes.CSS_ATKEYWORD, CSS_KEYWORD);
    KEYS.put(CssElementTypes.CSS_IMPORTANT, CSS_KEYWORD);
    KEYS.put(CssElementTypes.CSS_STRING_TOKEN, CSS_STRING);
    KEYS.put(CssElementTypes.CSS_NUMBER, CSS_NUMBER);
    KEYS.put(CssElementTypes.CSS_LBRACE, CSS_BRACES);
    KEYS.put(CssElementTypes.CSS_RBRACE, CSS_BRACES);
    KEYS.put(CssElementTypes.CSS_IDENT, CSS_IDENT);
    KEYS.put(CssElementTypes.CSS_BAD_CHARACTER, CSS_BAD_CHARACTER);
    KEYS.put(CssElementTypes.CSS_PROPERTY_NAME, CSS_PROPERTY_NAME);
    KEYS.put(CssElementTypes.CSS_PROPERTY_VALUE, CSS_PROPERTY_VALUE);
    KEYS.put(CssElementTypes.CSS_HASH, CSS_COLOR);
    KEYS.put(CssElementTypes.CSS_FUNCTION_TOKEN, CSS_FUNCTION);
    KEYS.put(CssElementTypes.CSS_URI, CSS_URL);
  }

  private static TextAttributesKey key(String name, TextAttributesKey base) {
    return TextAttributesKey.createTextAttributesKey(name, base.getDefaultAttributes());
  }

  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    TextAttributesKey key = KEYS.get(tokenType);
    return key == null ? new TextAttributesKey[0] : new TextAttributesKey[]{key};
  }
}
