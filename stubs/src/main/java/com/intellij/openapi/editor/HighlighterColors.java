// Stand-in for the host IDE's API: the text attribute keys of plain text.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

public class HighlighterColors {
  public static final TextAttributesKey TEXT =
    TextAttributesKey.createTextAttributesKey("TEXT", new TextAttributes(Color.BLACK, Font.PLAIN));
  public static final TextAttributesKey BAD_CHARACTER =
    TextAttributesKey.createTextAttributesKey("BAD_CHARACTER", new TextAttributes(Color.RED, Font.PLAIN));
}
