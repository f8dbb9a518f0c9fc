// Stand-in for the host IDE's API: the CSS plug-in's token and node types.
package com.intellij.psi.css.impl;

import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface CssElementTypes {
  // tokens
  IElementType CSS_WHITE_SPACE = new CssElementType("CSS_WHITE_SPACE");
  IElementType CSS_COMMENT = new CssElementType("CSS_COMMENT");
  IElementType CSS_IDENT = new CssElementType("CSS_IDENT");
  IElementType CSS_FUNCTION_TOKEN = new CssElementType("CSS_FUNCTION_TOKEN");
  IElementType CSS_HASH = new CssElementType("CSS_HASH");
  IElementType CSS_NUMBER = new CssElementType("CSS_NUMBER");
  IElementType CSS_STRING_TOKEN = new CssElementType("CSS_STRING_TOKEN");
  IElementType CSS_URI = new CssElementType("CSS_URI");
  IElementType CSS_ATKEYWORD = new CssElementType("CSS_ATKEYWORD");
  IElementType CSS_IMPORTANT = new CssElementType("CSS_IMPORTANT");
  IElementType CSS_PERIOD = new CssElementType("CSS_PERIOD");
  IElementType CSS_COLON = new CssElementType("CSS_COLON");
  IElementType CSS_SEMICOLON = new CssElementType("CSS_SEMICOLON");
  IElementType CSS_COMMA = new CssElementType("CSS_COMMA");
  IElementType CSS_LBRACE = new CssElementType("CSS_LBRACE");
  IElementType CSS_RBRACE = new CssElementType("CSS_RBRACE");
  IElementType CSS_LPAREN = new CssElementType("CSS_LPAREN");
  IElementType CSS_RPAREN = new CssElementType("CSS_RPAREN");
  IElementType CSS_LBRACKET = new CssElementType("CSS_LBRACKET");
  IElementType CSS_RBRACKET = new CssElementType("CSS_RBRACKET");
  IElementType CSS_PLUS = new CssElementType("CSS_PLUS");
  IElementType CSS_MINUS = new CssElementType("CSS_MINUS");
  IElementType CSS_ASTERISK = new CssElementType("CSS_ASTERISK");
  IElementType CSS_SLASH = new CssElementType("CSS_SLASH");
  IElementType CSS_GT = new CssElementType("CSS_GT");
  IElementType CSS_EQ = new CssElementType("CSS_EQ");
  IElementType CSS_PERCENT = new CssElementType("CSS_PERCENT");
  IElementType CSS_TILDA = new CssElementType("CSS_TILDA");
  IElementType CSS_CONTAINS = new CssElementType("CSS_CONTAINS");
  IElementType CSS_BAD_CHARACTER = new CssElementType("CSS_BAD_CHARACTER");
  // tokens that only highlighting lexers give
  IElementType CSS_PROPERTY_NAME = new CssElementType("CSS_PROPERTY_NAME");
  IElementType CSS_PROPERTY_VALUE = new CssElementType("CSS_PROPERTY_VALUE");

  // nodes
  IElementType CSS_STYLESHEET = new CssElementType("CSS_STYLESHEET");
  IElementType CSS_RULESET_LIST = new CssElementType("CSS_RULESET_LIST");
  IElementType CSS_AT_RULE = new CssElementType("CSS_AT_RULE");
  IElementType CSS_RULESET = new CssElementType("CSS_RULESET");
  IElementType CSS_SELECTOR_LIST = new CssElementType("CSS_SELECTOR_LIST");
  IElementType CSS_SELECTOR = new CssElementType("CSS_SELECTOR");
  IElementType CSS_SIMPLE_SELECTOR = new CssElementType("CSS_SIMPLE_SELECTOR");
  IElementType CSS_CLASS = new CssElementType("CSS_CLASS");
  IElementType CSS_ATTRIBUTE = new CssElementType("CSS_ATTRIBUTE");
  IElementType CSS_PSEUDO_CLASS = new CssElementType("CSS_PSEUDO_CLASS");
  IElementType CSS_DECLARATION_BLOCK = new CssElementType("CSS_DECLARATION_BLOCK");
  IElementType CSS_DECLARATION = new CssElementType("CSS_DECLARATION");
  IElementType CSS_TERM_LIST = new CssElementType("CSS_TERM_LIST");
  IElementType CSS_TERM = new CssElementType("CSS_TERM");
  IElementType CSS_FUNCTION = new CssElementType("CSS_FUNCTION");
  IElementType CSS_STRING = new CssElementType("CSS_STRING");

  TokenSet COMMENTS = TokenSet.create(CSS_COMMENT);

  class CssElementType extends IElementType {
    CssElementType(String debugName) {
      super(debugName, CSSLanguage.INSTANCE);
    }
  }
}
