/*
 * Extends the CSS highlighting lexer with LESS rules by tracking brace nesting depth, whether a
 * variable declaration is in progress, and whether the previous token was an ampersand. A
 * whitespace-skipping look-ahead on the delegate lexer combines with these fields to decide where
 * property names, values and selectors may appear. advance updates depth and ampersand state
 * before moving on, while getTokenType remaps some token types and flips the declaration state.
 * getState and initState pack all three fields into the bits from 20 upward, so highlighting can
 * restart mid-file.
 */
package org.jetbrains.plugins.less.lexer;

import com.intellij.ide.highlighter.custom.tokens.TokenInfo;
import com.intellij.lexer.LexerPosition;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighterLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.intellij.psi.css.impl.CssElementTypes.CSS_COLON;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_FUNCTION_TOKEN;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_HASH;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_IDENT;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_LBRACE;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_LPAREN;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_RBRACE;
import static com.intellij.psi.css.impl.CssElementTypes.CSS_SEMICOLON;
import static com.intellij.psi.css.impl.CssElementTypes.WHITESPACES;
import static org.jetbrains.plugins.less.lexer.LESSTokenTypes.AMPERSAND;
import static org.jetbrains.plugins.less.lexer.LESSTokenTypes.AND_KEYWORD;
import static org.jetbrains.plugins.less.lexer.LESSTokenTypes.IMPORT_ONCE_SYM;
import static org.jetbrains.plugins.less.lexer.LESSTokenTypes.INTERPOLATION_PREFIX;
import static org.jetbrains.plugins.less.lexer.LESSTokenTypes.OR_KEYWORD;
import static org.jetbrains.plugins.less.lexer.LESSTokenTypes.VARIABLE;

public class LESSHighlightingLexer extends CssHighlighterLexer {
  /**
   * Packed layout: bits 0-3 hold the nesting depth, bit 4 the declaration flag and bit 5 the
   * ampersand flag, all shifted left by 20 in the lexer state.
   */
  private static final int IN_DECLARATION_FLAG = 0x10;
  private static final int AFTER_AMPERSAND_FLAG = 0x20;
  private static final int BLOCK_LEVEL_MASK = 0x0F;
  private static final TokenSet END_DECLARATION_TOKENS = TokenSet.create(CSS_SEMICOLON, CSS_RBRACE);

  private int blockNestingDepth = 0;
  private boolean inVariableDeclaration = false;
  private boolean afterAmpersand = false;

  public LESSHighlightingLexer(@NotNull Set<String> propertyValues) {
    super(new LESSLexer(), propertyValues);
  }

  @Override
  public void advance() {
    IElementType type = getTokenType();

    // Braces opening right after a keyframes rule and braces closing inside one are not counted,
    // and the depth never drops below zero.
    if (type == CSS_LBRACE && !myAfterKeyframes) {
      blockNestingDepth++;
    }

    if (type == CSS_RBRACE && !myInKeyframes && blockNestingDepth > 0) {
      blockNestingDepth--;
    }

    // Recorded from the current token before moving on, so after advance the flag describes the
    // previous token.
    afterAmpersand = AMPERSAND == type;

    super.advance();
    // Recomputed after the parent advance, so the depth count decides the inside-block flag.
    myInsideBlock = blockNestingDepth > 0;
  }

  @Override
  protected void initState(int initialState) {
    super.initState(initialState);

    int state = initialState >> 20;
    inVariableDeclaration = (state & IN_DECLARATION_FLAG) != 0;
    afterAmpersand = (state & AFTER_AMPERSAND_FLAG) != 0;
    blockNestingDepth = state & BLOCK_LEVEL_MASK;
  }

  protected boolean isAndOrIdentifier(IElementType type, String tokenText) {
    return type == AND_KEYWORD || type == OR_KEYWORD;
  }

  @Override
  public int getState() {
    int state = 0;
    state |= inVariableDeclaration ? IN_DECLARATION_FLAG : 0;
    state |= afterAmpersand ? AFTER_AMPERSAND_FLAG : 0;
    // Depth is clamped to 15, e.g. depth 3 while in a declaration packs to 0x13, which becomes
    // 0x1300000 after the shift.
    state |= blockNestingDepth <= BLOCK_LEVEL_MASK ? blockNestingDepth : BLOCK_LEVEL_MASK;
    return super.getState() | (state << 20);
  }

  @Override
  public IElementType getTokenType() {
    IElementType tokenType = super.getTokenType();

    // An interpolation prefix from the delegate is reported as-is, before any other remapping.
    if (getDelegate().getTokenType() == INTERPOLATION_PREFIX) {
      return INTERPOLATION_PREFIX;
    }

    if (tokenType == VARIABLE) {
      // A variable starts a declaration whose value is highlighted as a property value until the
      // next semicolon clears it.
      myInPropertyValue = true;
      inVariableDeclaration = true;
    }
    else if (tokenType == CSS_SEMICOLON) {
      inVariableDeclaration = false;
    }
    else if ((tokenType == CSS_IDENT || tokenType == CSS_HASH) && lookAhead(1).getType() == CSS_LPAREN) {
      return CSS_FUNCTION_TOKEN;
    }
    else if (tokenType == IMPORT_ONCE_SYM) {
      return CssElementTypes.CSS_KEYWORD;
    }
    return tokenType;
  }

  @Override
  public boolean isPropertyNameAllowed() {
    // Right after "{" or ";" inside parentheses a property name is allowed even where the parent
    // lexer would refuse it.
    boolean detachedRuleset = (myAfterLeftBrace || myAfterSemicolon) && myFunctionNestingDepth > 0;
    return !afterAmpersand
           && (super.isPropertyNameAllowed() || detachedRuleset)
           && lookAhead(1).getType() == CSS_COLON;
  }

  public boolean isPropertyValueAllowed() {
    return (myInPropertyValue || myFunctionNestingDepth > 0)
           && (myInsideBlock || inVariableDeclaration || myAfterMediaOrSupports)
           && !myAfterLeftBrace
           && !myAfterSemicolon;
  }

  public boolean isSelectorAllowed() {
    TokenInfo nextElement = lookAhead(1);
    if (END_DECLARATION_TOKENS.contains(nextElement.getType())) {
      return false;
    }
    else if (nextElement.getType() == CSS_COLON) {
      TokenInfo nextNextElement = lookAhead(2);
      // A colon directly touching the following token, as in "a:hover", reads as a
      // pseudo-selector; a gap, as in "color: red", reads as a declaration.
      return nextElement.getEnd() == nextNextElement.getStart();
    }

    return !myInPropertyValue && myFunctionNestingDepth <= 0 && !myAfterMediaOrSupports;
  }

  /**
   * Advances the delegate past whitespace until the given number of other tokens is passed or
   * input ends (then the result's type is null), records that token, then restores the delegate
   * position.
   */
  private TokenInfo lookAhead(int steps) {
    LexerPosition currentPosition = getDelegate().getCurrentPosition();
    while (steps > 0) {
      getDelegate().advance();
      IElementType type = getDelegate().getTokenType();
      if (type == null) {
        break;
      }
      if (!isWhitespace(type)) {
        steps--;
      }
    }
    TokenInfo result = new TokenInfo();
    result.updateData(getDelegate().getTokenStart(), getDelegate().getTokenEnd(), getDelegate().getTokenType());
    getDelegate().restore(currentPosition);

    return result;
  }

  private static boolean isWhitespace(IElementType type) {
    return WHITESPACES.contains(type);
  }
}
