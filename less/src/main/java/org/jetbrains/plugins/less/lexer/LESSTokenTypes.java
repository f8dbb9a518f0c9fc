/*
 * Declares the LESS token types as interface constants, which are implicitly static and final, so
 * each is one shared instance.
 */
package org.jetbrains.plugins.less.lexer;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.less.LESSElementType;
import org.jetbrains.plugins.less.LESSTokenType;

public interface LESSTokenTypes {
  IElementType COMMENT = new LESSElementType("LESS_COMMENT");
  /**
   * The highlighting lexer reports identifiers after this token, up to a semicolon, as property
   * values.
   */
  IElementType VARIABLE = new LESSTokenType("LESS_VARIABLE");
  IElementType JS_CODE = new LESSTokenType("LESS_JS_CODE");
  IElementType JS_CODE_DELIM = new LESSTokenType("LESS_JS_CODE_DELIM");
  IElementType LT = new LESSTokenType("LESS_LT");

  IElementType LEQ = new LESSTokenType("LESS_LEQ");

  IElementType GEQ = new LESSTokenType("LESS_GEQ");

  IElementType WHEN_KEYWORD = new LESSTokenType("LESS_WHEN");
}
