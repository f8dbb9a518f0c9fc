package org.jetbrains.plugins.less.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighterLexer;
import com.intellij.psi.tree.IElementType;

public class LESSHighlightingLexer extends CssHighlighterLexer {
  /**
   * Four low state bits carry the declaration flag and the next four the block depth (deeper nesting
   * is saved as 15); the base lexer's state is kept above them, and initState shifts it back down
   * before the base lexer sees it.
   */
  private static final int IN_DECLARATION_FLAG = 0xf;
  private static final int BLOCK_DEPTH_MASK = 0xf;

  private int blockNestingDepth = 0;
  private boolean inDeclaration = false;

  public LESSHighlightingLexer() {
    super(new LESSLexer());
  }

  @Override
  public void advance() {
    IElementType type = getTokenType();
    // A closing brace at depth zero is ignored, so the depth never goes negative.
    if (type == CssElementTypes.CSS_LBRACE) {
      blockNestingDepth++;
    }
    if (type == CssElementTypes.CSS_RBRACE && blockNestingDepth > 0) {
      blockNestingDepth--;
    }
    super.advance();
    myInsideBlock = blockNestingDepth > 0;
  }

  // Restores the declaration flag and the depth from the low bits and passes the rest on, shifted back down
  @Override
  protected void initState(int initialState) {
    inDeclaration = (initialState & IN_DECLARATION_FLAG) != 0;
    blockNestingDepth = initialState >>> 4 & BLOCK_DEPTH_MASK;
    super.initState(initialState >>> 8);
  }

  // Packs the declaration flag and the depth into the low bits, below the base lexer's state
  @Override
  public int getState() {
    return super.getState() << 8 | Math.min(blockNestingDepth, BLOCK_DEPTH_MASK) << 4 | (inDeclaration ? IN_DECLARATION_FLAG : 0x0);
  }

  /**
   * Each call updates inDeclaration: a variable opens a declaration and a semicolon closes it.
   * Identifiers in between are reported as property values.
   */
  @Override
  public IElementType getTokenType() {
    IElementType tokenType = super.getTokenType();
    if (tokenType == LESSTokenTypes.VARIABLE) {
      inDeclaration = true;
    }
    else if (inDeclaration && tokenType == CssElementTypes.CSS_IDENT) {
      return CssElementTypes.CSS_PROPERTY_VALUE;
    }
    else if (tokenType == CssElementTypes.CSS_SEMICOLON) {
      inDeclaration = false;
    }
    return tokenType;
  }
}
