/*
 * Adapts the generated _LESSLexer to the platform lexer interface and merges each run of adjacent
 * CSS_COMMENT tokens into a single token.
 */
package org.jetbrains.plugins.less.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.TokenSet;

import java.io.Reader;

public class LESSLexer extends MergingLexerAdapter {
  private static final TokenSet COMMENTS = TokenSet.create(CssElementTypes.CSS_COMMENT);

  public LESSLexer() {
    super(new FlexAdapter(new _LESSLexer((Reader) null)), COMMENTS);
  }
}
