/*
 * Shared IntelliJ element-type constants for LESS: a comment token set, the file root type bound
 * to the LESS language, and node types that the formatter and annotator code compare parsed nodes
 * against by identity.
 */
package org.jetbrains.plugins.less;

import com.intellij.lang.Language;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

public interface LESSElementTypes {

  /**
   * Merges the CSS comment tokens with the LESS lexer's own COMMENT token, so any check against
   * this set treats both kinds as comments.
   */
  TokenSet LESS_COMMENTS = TokenSet.orSet(CssElementTypes.COMMENTS, TokenSet.create(LESSTokenTypes.COMMENT));

  IFileElementType LESS_FILE = new IFileElementType("LESS_FILE", Language.findInstance(LESSLanguage.class));

  IElementType LESS_VARIABLE = new LESSElementType("LESS_VARIABLE");
  IElementType LESS_VARIABLE_DECLARATION = new LESSElementType("LESS_VARIABLE_DECLARATION");
  IElementType LESS_INDEX = new LESSElementType("LESS_INDEX");
  IElementType LESS_OPERATION = new LESSElementType("LESS_OPERATION");
  IElementType LESS_MIXIN = new LESSTokenType("LESS_MIXIN");
  IElementType LESS_GUARD = new LESSTokenType("LESS_GUARD");
  IElementType LESS_GT_MIXIN = new LESSTokenType("LESS_GT_MIXIN");
  IElementType LESS_MIXIN_INVOCATION = new LESSElementType("LESS_MIXIN_INVOCATION");
  IElementType LESS_INTERPOLATION = new LESSElementType("LESS_INTERPOLATION");

}
