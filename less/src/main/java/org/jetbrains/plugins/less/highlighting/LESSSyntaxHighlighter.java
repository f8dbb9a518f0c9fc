/*
 * Supplies editor syntax colouring for LESS files on top of the CSS highlighter: a LESS-specific
 * lexer produces the tokens, and getTokenHighlights maps LESS token types to four LESS attribute
 * keys or hands them back to the CSS rules. The attribute defaults are cloned from platform
 * colours, and the variable style is tuned in a static block before the keys that use it are
 * created. Static initializers run in textual order, so that block must stay between the attribute
 * fields and the key fields.
 */
package org.jetbrains.plugins.less.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.SyntaxHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighter;
import com.intellij.psi.tree.IElementType;

import java.awt.Color;
import java.awt.Font;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.lexer.LESSHighlightingLexer;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

public class LESSSyntaxHighlighter extends CssHighlighter implements LESSTokenTypes {
  @NonNls static final String VARIABLE_ID = "LESS_VARIABLE";
  @NonNls static final String JS_CODE_DELIM_ID = "LESS_JS_CODE_DELIM";
  @NonNls static final String INJECTED_CODE_ID = "LESS_INJECTED_CODE";
  final static String KEYWORD_ID = "LESS_KEYWORD";

  /**
   * Cloned so that the bold font and colour set in the static block change only this copy, not the
   * platform's shared default text attributes.
   */
  public final static TextAttributes VARIABLE_DEFAULT_ATTRS = HighlighterColors.TEXT.getDefaultAttributes().clone();
  public final static TextAttributes JS_CODE_DELIM_DEFAULT_ATTRS = SyntaxHighlighterColors.STRING.getDefaultAttributes().clone();
  public final static TextAttributes INJECTED_CODE_DEFAULT_ATTRS = HighlighterColors.TEXT.getDefaultAttributes().clone();
  public final static TextAttributes KEYWORD_ATTRS = SyntaxHighlighterColors.KEYWORD.getDefaultAttributes().clone();

  static {
    // Runs after VARIABLE_DEFAULT_ATTRS exists and before VARIABLE is created from it, so the key
    // is built with the bold style and colour already applied.
    VARIABLE_DEFAULT_ATTRS.setFontType(Font.BOLD);
    VARIABLE_DEFAULT_ATTRS.setForegroundColor(new Color(102, 14, 122));
  }

  public final static TextAttributesKey VARIABLE = TextAttributesKey.createTextAttributesKey(VARIABLE_ID, VARIABLE_DEFAULT_ATTRS);
  public final static TextAttributesKey JS_CODE_DELIM = TextAttributesKey.createTextAttributesKey(JS_CODE_DELIM_ID, JS_CODE_DELIM_DEFAULT_ATTRS);
  public final static TextAttributesKey INJECTED_CODE = TextAttributesKey.createTextAttributesKey(INJECTED_CODE_ID, INJECTED_CODE_DEFAULT_ATTRS);
  public final static TextAttributesKey KEYWORD = TextAttributesKey.createTextAttributesKey(KEYWORD_ID, KEYWORD_ATTRS);

  @NotNull
  public Lexer getHighlightingLexer() {
    // A new lexer is returned on each call, so callers never share lexer state.
    return new LESSHighlightingLexer();
  }

  @Override
  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType iElementType) {
    // LESS comments reuse the CSS comment colours: the recursive call with CSS_COMMENT matches
    // none of the LESS branches and so reaches the superclass.
    if (iElementType == LESSTokenTypes.COMMENT) {
      return getTokenHighlights(CssElementTypes.CSS_COMMENT);
    } else if (iElementType == LESSTokenTypes.VARIABLE) {
      // Each LESS branch returns a new one-element array holding that token's LESS key.
      return new TextAttributesKey[]{VARIABLE};
    } else if (iElementType == LESSTokenTypes.JS_CODE_DELIM) {
      return new TextAttributesKey[]{JS_CODE_DELIM};
    } else if (iElementType == LESSTokenTypes.JS_CODE) {
      return new TextAttributesKey[]{INJECTED_CODE};
    } else if (iElementType == LESSTokenTypes.WHEN_KEYWORD) {
      return new TextAttributesKey[]{KEYWORD};
    }

    // Any token type not listed above, including the ordinary CSS tokens the LESS lexer may emit,
    // is coloured by the CSS highlighter's rules.
    return super.getTokenHighlights(iElementType);
  }
}
