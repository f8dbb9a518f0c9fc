// Stand-in for the host IDE's API: the CSS plug-in's parser definition, as far as the LESS one inherits it.
package com.intellij.lang.css;

import com.intellij.lang.ParserDefinition;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.TokenSet;

public abstract class CSSParserDefinition implements ParserDefinition {
  private static final TokenSet WHITESPACES = TokenSet.create(CssElementTypes.CSS_WHITE_SPACE);

  public TokenSet getWhitespaceTokens() {
    return WHITESPACES;
  }

  public TokenSet getCommentTokens() {
    return CssElementTypes.COMMENTS;
  }
}
