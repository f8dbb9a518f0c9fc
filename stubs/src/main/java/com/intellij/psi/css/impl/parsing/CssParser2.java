// Stand-in for the host IDE's API: the CSS plug-in's parser, a plain recursive-descent parser of CSS. Subclasses
// extend the grammar by overriding its protected methods, which the parser reaches only through those methods.
package com.intellij.psi.css.impl.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class CssParser2 implements CssElementTypes {
  private static final TokenSet COMBINATORS = TokenSet.create(CSS_GT, CSS_PLUS, CSS_TILDA);
  private static final TokenSet SIMPLE_TERMS = TokenSet.create(CSS_NUMBER, CSS_IDENT, CSS_HASH, CSS_STRING_TOKEN, CSS_URI);
  private static final TokenSet ATTRIBUTE_OPERATORS = TokenSet.create(CSS_EQ, CSS_CONTAINS);

  protected final PsiBuilder myBuilder;

  public CssParser2(PsiBuilder builder) {
    myBuilder = builder;
  }

  /**
   * root > CSS_STYLESHEET > CSS_RULESET_LIST > items. The three start before any leading whitespace, so the style
   * sheet is the file's first child.
   */
  public ASTNode parse(IElementType root) {
    PsiBuilder.Marker file = createCompositeElement();
    PsiBuilder.Marker stylesheet = createCompositeElement();
    PsiBuilder.Marker rulesetList = createCompositeElement();
    while (!isDone()) {
      if (getTokenType() == CSS_SEMICOLON) {
        addToken();
        continue;
      }
      int offset = myBuilder.getCurrentOffset();
      parseRulesetListItem(true);
      if (offset == myBuilder.getCurrentOffset()) {
        skipWithError(CssBundle.message("expected", "selector"));
      }
    }
    rulesetList.done(CSS_RULESET_LIST);
    stylesheet.done(CSS_STYLESHEET);
    file.done(root);
    return myBuilder.getTreeBuilt();
  }

  protected boolean parseRulesetListItem(boolean isExpected) {
    if (getTokenType() == CSS_ATKEYWORD) {
      return parseAtRule();
    }
    if (isRulesetStart()) {
      return parseRuleset();
    }
    if (isExpected) {
      skipWithError(CssBundle.message("expected", "selector"));
    }
    return false;
  }

  /** An at-rule: its keyword and prelude, then ";" or a block (of rulesets for @media, of declarations otherwise). */
  private boolean parseAtRule() {
    PsiBuilder.Marker atRule = createCompositeElement();
    boolean media = "@media".equals(getTokenText());
    addToken();
    while (!isDone() && getTokenType() != CSS_SEMICOLON && getTokenType() != CSS_LBRACE && getTokenType() != CSS_RBRACE) {
      addToken();
    }
    if (getTokenType() == CSS_SEMICOLON) {
      addToken();
    }
    else if (media && getTokenType() == CSS_LBRACE) {
      addToken();
      while (!isDone() && getTokenType() != CSS_RBRACE) {
        int offset = myBuilder.getCurrentOffset();
        parseRulesetListItem(true);
        if (offset == myBuilder.getCurrentOffset()) {
          skipWithError(CssBundle.message("expected", "selector"));
        }
      }
      addTokenOrError(CSS_RBRACE, CssBundle.message("expected", "}"), true);
    }
    else {
      parseDeclarationBlock();
    }
    atRule.done(CSS_AT_RULE);
    return true;
  }

  protected boolean parseRuleset() {
    if (!isRulesetStart()) {
      return false;
    }
    PsiBuilder.Marker ruleset = createCompositeElement();
    parseSelectorList();
    parseDeclarationBlock();
    ruleset.done(CSS_RULESET);
    return true;
  }

  protected void parseSelectorList() {
    PsiBuilder.Marker selectorList = createCompositeElement();
    parseSelector();
    while (getTokenType() == CSS_COMMA) {
      addTokenAndSkipWhitespace();
      parseSelector();
    }
    selectorList.done(CSS_SELECTOR_LIST);
  }

  /** Simple selectors joined by ">", "+", "~" or whitespace; nested in a block, it may start with one of those. */
  protected void parseSelector() {
    PsiBuilder.Marker selector = createCompositeElement();
    if (!COMBINATORS.contains(getTokenType())) {
      parseSimpleSelector();
    }
    while (true) {
      if (COMBINATORS.contains(getTokenType())) {
        addTokenAndSkipWhitespace();
        parseSimpleSelector();
      }
      else if (isSimpleSelectorStart()) {
        parseSimpleSelector();
      }
      else {
        break;
      }
    }
    selector.done(CSS_SELECTOR);
  }

  private boolean isSimpleSelectorStart() {
    IElementType type = getTokenType();
    return type == CSS_IDENT || type == CSS_ASTERISK || isParentReference() || isSelectorPartStart();
  }

  private boolean isSelectorPartStart() {
    IElementType type = getTokenType();
    return type == CSS_HASH || type == CSS_PERIOD || type == CSS_LBRACKET || type == CSS_COLON;
  }

  /** "&", the parent selector of nested rulesets, which the CSS lexer knows only as a bad character. */
  private boolean isParentReference() {
    return getTokenType() == CSS_BAD_CHARACTER && "&".equals(getTokenText());
  }

  /** An element name ("a", "*", "&") and the parts that touch it: "#id", ".class", "[attribute]", ":pseudo". */
  protected void parseSimpleSelector() {
    PsiBuilder.Marker simpleSelector = createCompositeElement();
    int offset = myBuilder.getCurrentOffset();
    if (getTokenType() == CSS_IDENT || getTokenType() == CSS_ASTERISK || isParentReference()) {
      addToken();
    }
    while (isSelectorPartStart() && (offset == myBuilder.getCurrentOffset() || !isWhitespaceBefore())) {
      if (getTokenType() == CSS_HASH) {
        addToken();
      }
      else if (getTokenType() == CSS_PERIOD) {
        parseClass();
      }
      else if (getTokenType() == CSS_LBRACKET) {
        parseAttribute();
      }
      else {
        parsePseudoClass();
      }
    }
    if (offset == myBuilder.getCurrentOffset()) {
      simpleSelector.drop();
      createErrorElement(CssBundle.message("expected", "selector"));
    }
    else {
      simpleSelector.done(CSS_SIMPLE_SELECTOR);
    }
  }

  private boolean isWhitespaceBefore() {
    IElementType previous = myBuilder.rawLookup(-1);
    return previous == CSS_WHITE_SPACE || previous == CSS_COMMENT;
  }

  protected boolean parseClass() {
    if (getTokenType() != CSS_PERIOD) {
      return false;
    }
    PsiBuilder.Marker cssClass = createCompositeElement();
    addToken();
    addIdentOrError(false);
    cssClass.done(CSS_CLASS);
    return true;
  }

  private void parseAttribute() {
    PsiBuilder.Marker attribute = createCompositeElement();
    addToken();
    addIdentOrError(true);
    if (ATTRIBUTE_OPERATORS.contains(getTokenType())) {
      addTokenAndSkipWhitespace();
      if (getTokenType() == CSS_IDENT || getTokenType() == CSS_STRING_TOKEN) {
        addTokenAndSkipWhitespace();
      }
      else {
        createErrorElement(CssBundle.message("expected", "value"));
      }
    }
    addTokenOrError(CSS_RBRACKET, CssBundle.message("expected", "]"), false);
    attribute.done(CSS_ATTRIBUTE);
  }

  private void parsePseudoClass() {
    PsiBuilder.Marker pseudoClass = createCompositeElement();
    addToken();
    if (getTokenType() == CSS_COLON) {
      addToken();
    }
    if (getTokenType() == CSS_FUNCTION_TOKEN) {
      addToken();
      addTokenOrError(CSS_LPAREN, CssBundle.message("expected", "("), true);
      while (!isDone() && getTokenType() != CSS_RPAREN && getTokenType() != CSS_LBRACE) {
        addToken();
      }
      addTokenOrError(CSS_RPAREN, CssBundle.message("expected", ")"), false);
    }
    else {
      addIdentOrError(false);
    }
    pseudoClass.done(CSS_PSEUDO_CLASS);
  }

  /**
   * "{" declarations "}". Each declaration is followed by ";" (kept in the block), which may be left out before "}"
   * or where isSemicolonRequired() says so.
   */
  protected void parseDeclarationBlock() {
    if (getTokenType() != CSS_LBRACE) {
      createErrorElement(CssBundle.message("expected", "{"));
      return;
    }
    PsiBuilder.Marker block = createCompositeElement();
    addTokenAndSkipWhitespace();
    while (!isDone() && getTokenType() != CSS_RBRACE) {
      int offset = myBuilder.getCurrentOffset();
      boolean parsed = parseSingleDeclarationInBlock(true);
      if (getTokenType() == CSS_SEMICOLON) {
        addTokenAndSkipWhitespace();
      }
      else if (offset == myBuilder.getCurrentOffset()) {
        skipWithError(CssBundle.message("expected", "declaration"));
      }
      else if (parsed && isSemicolonRequired() && !isDone() && getTokenType() != CSS_RBRACE) {
        createErrorElement(CssBundle.message("expected", ";"));
      }
    }
    addTokenOrError(CSS_RBRACE, CssBundle.message("expected", "}"), true);
    block.done(CSS_DECLARATION_BLOCK);
    if (!isExpectedTokenAfterDeclarationBlock() && !isDone() && !isRulesetStart() && getTokenType() != CSS_ATKEYWORD &&
        getTokenType() != CSS_RBRACE) {
      skipWithError(CssBundle.message("expected", "selector"));
    }
  }

  /** property ":" terms; the value's term list is the declaration's last node. */
  protected boolean parseSingleDeclarationInBlock(boolean insideBraces) {
    if (getTokenType() != CSS_IDENT) {
      return false;
    }
    PsiBuilder.Marker declaration = createCompositeElement();
    addToken();
    if (addTokenOrError(CSS_COLON, CssBundle.message("expected", ":"), true)) {
      parseTermList(false);
    }
    declaration.done(CSS_DECLARATION);
    return true;
  }

  /** Terms, with "," or "/" between some of them, and "!important" at the end. */
  protected void parseTermList(boolean inParentheses) {
    PsiBuilder.Marker termList = createCompositeElement();
    boolean parsed = false;
    while (!isDone()) {
      int offset = myBuilder.getCurrentOffset();
      if (_parseTerm(inParentheses, false)) {
        parsed = true;
      }
      else if (parsed && (getTokenType() == CSS_COMMA || getTokenType() == CSS_SLASH)) {
        addTokenAndSkipWhitespace();
      }
      if (offset == myBuilder.getCurrentOffset()) {
        break;
      }
    }
    if (parsed && getTokenType() == CSS_IMPORTANT) {
      addTokenAndSkipWhitespace();
    }
    if (parsed) {
      termList.done(CSS_TERM_LIST);
    }
    else {
      termList.drop();
      createErrorElement(CssBundle.message("expected", "term"));
    }
  }

  /** A number, identifier, colour, string, URI or function call, with an optional sign; false if there is none. */
  protected boolean _parseTerm(boolean inParentheses, boolean includeEquations) {
    PsiBuilder.Marker term = createCompositeElement();
    if (getTokenType() == CSS_PLUS || getTokenType() == CSS_MINUS) {
      addToken();
    }
    if (SIMPLE_TERMS.contains(getTokenType())) {
      addTokenAndSkipWhitespace();
    }
    else if (getTokenType() == CSS_FUNCTION_TOKEN) {
      PsiBuilder.Marker function = createCompositeElement();
      addToken();
      addTokenOrError(CSS_LPAREN, CssBundle.message("expected", "("), true);
      if (getTokenType() != CSS_RPAREN) {
        parseTermList(true);
      }
      addTokenOrError(CSS_RPAREN, CssBundle.message("expected", ")"), true);
      function.done(CSS_FUNCTION);
    }
    else {
      term.rollbackTo();
      return false;
    }
    term.done(CSS_TERM);
    return true;
  }

  protected boolean isRulesetStart() {
    return isSimpleSelectorStart();
  }

  protected boolean isSemicolonRequired() {
    return true;
  }

  /** Whether anything may follow a declaration block; if not, whatever follows that starts no rule is an error. */
  protected boolean isExpectedTokenAfterDeclarationBlock() {
    return false;
  }

  // token helpers; the builder skips whitespace and comments itself

  protected IElementType getTokenType() {
    return myBuilder.getTokenType();
  }

  protected String getTokenText() {
    return myBuilder.getTokenText();
  }

  protected boolean isDone() {
    return myBuilder.eof();
  }

  protected void addToken() {
    myBuilder.advanceLexer();
  }

  protected void addTokenAndSkipWhitespace() {
    myBuilder.advanceLexer();
  }

  /** Takes the token if it has the type, else leaves an error with the message. */
  protected boolean addTokenOrError(IElementType type, String errorMessage, boolean skipWhitespace) {
    if (getTokenType() != type) {
      createErrorElement(errorMessage);
      return false;
    }
    addToken();
    return true;
  }

  protected boolean addIdentOrError(boolean skipWhitespace) {
    return addTokenOrError(CSS_IDENT, CssBundle.message("expected", "identifier"), skipWhitespace);
  }

  protected PsiBuilder.Marker createCompositeElement() {
    return myBuilder.mark();
  }

  protected void createErrorElement(String message) {
    myBuilder.error(message);
  }

  /** Wraps the current token in an error element. */
  private void skipWithError(String message) {
    PsiBuilder.Marker error = createCompositeElement();
    addToken();
    error.error(message);
  }
}
