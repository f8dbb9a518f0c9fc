/*
 * Parses LESS into a PSI tree by extending a CSS parser with variables, mixins, guards,
 * arithmetic, interpolation, escaped strings and backtick JavaScript strings. Term parsing runs
 * from _parseTerm through parseAdd and parseMult down to parseTermInner, each level built on
 * parseBinaryOp, which wraps operator chains in left-nested LESS_OPERATION nodes. Block items go
 * through parseSingleDeclarationInBlock, which tries several parsers in a fixed order, and the
 * first one that accepts wins. The rulesetSeen field carries the result of the latest block item
 * over to isSemicolonRequired.
 */
package org.jetbrains.plugins.less.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.parsing.CssParser2;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Function;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.LESSElementTypes;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

@SuppressWarnings({"ForLoopWithMissingComponent"})
public class LESSParser extends CssParser2 {
  // The precedence ladder is ADD_OPS lowest (parseAdd), then MULT_OPS (parseMult), then single
  // terms.
  private static final TokenSet ADD_OPS = TokenSet.create(CssElementTypes.CSS_MINUS, CssElementTypes.CSS_PLUS);
  private static final TokenSet MULT_OPS = TokenSet.create(CssElementTypes.CSS_ASTERISK, CssElementTypes.CSS_SLASH);
  // Used only by parseComparison, where exactly one of these operators must sit between the two
  // sides of a guard comparison.
  private static final TokenSet COMPARE_OPS = TokenSet.create(CssElementTypes.CSS_GT, LESSTokenTypes.LT, LESSTokenTypes.GEQ, LESSTokenTypes.LEQ, CssElementTypes.CSS_EQ);

  public LESSParser(PsiBuilder builder) {
    super(builder);
  }

  // Matches "%" only when "(" follows with no whitespace between them, because rawLookup does not
  // skip whitespace. Everything up to the first ")" is added as flat tokens, so nested parentheses
  // are not tracked.
  private boolean parseInterpolation() {
    if (getTokenType() != CssElementTypes.CSS_PERCENT) return false;
    if (myBuilder.rawLookup(1) != CssElementTypes.CSS_LPAREN) return false;
    final PsiBuilder.Marker m = myBuilder.mark();
    addToken();
    addTokenAndSkipWhitespace();
    while (getTokenType() != null && getTokenType() != CssElementTypes.CSS_RPAREN) {
      addToken();
    }
    addToken();
    m.done(LESSElementTypes.LESS_INTERPOLATION);
    return true;
  }

  @Override
  protected boolean parseRulesetListItem(boolean isExpected) {
    // Order matters here: a "#ns >" or ".ns >" chain is tried before a variable declaration, and
    // anything else falls back to the CSS rules.
    if (parseGtThanMixin()) {
      return true;
    }
    if (parseVariableDeclaration()) {
      return true;
    }
    return super.parseRulesetListItem(isExpected);
  }

  // After the selectors this accepts "+" selector chains, one "> selector", an optional parameter
  // list, and an optional guard before the declaration block.
  protected boolean parseRuleset() {
    if (!isRulesetStart()) {
      return false;
    }
    final PsiBuilder.Marker ruleset = createCompositeElement();

    parseSelectorList(); // TODO expect selector list?
    // parse '+>' combinations
    while (getTokenType() == CssElementTypes.CSS_PLUS) { // TODO other elements
      addTokenAndSkipWhitespace();
      parseSelectorList();
    }
    if (getTokenType() == CssElementTypes.CSS_GT) {
      addTokenAndSkipWhitespace();
      parseSelector();
    }

    if (getTokenType() == CssElementTypes.CSS_LPAREN) {
      parseParenArgs();
    }
    // Any identifier here starts a guard, not only WHEN_KEYWORD. The identifier itself is
    // consumed, and the guard must follow.
    if (getTokenType() == CssElementTypes.CSS_IDENT || getTokenType() == LESSTokenTypes.WHEN_KEYWORD) {
      addTokenAndSkipWhitespace();
      if (!parseGuardCondition()) {
        createErrorElement("Guard expected");
      }
    }

    parseDeclarationBlock();
    ruleset.done(CssElementTypes.CSS_RULESET);
    return true;
  }

  private boolean parseGtThanMixin() {
    // A "#name" is one token, but ".name" is two, so the ">" is looked for one token further after
    // a period. lookAhead skips whitespace, so ".ns >" also matches.
    if (getTokenType() != CssElementTypes.CSS_HASH && getTokenType() != CssElementTypes.CSS_PERIOD) return false;
    int move = 1;
    if (getTokenType() == CssElementTypes.CSS_PERIOD) move++;
    if (myBuilder.lookAhead(move) != CssElementTypes.CSS_GT) return false;

    final PsiBuilder.Marker gtThanMixin = createCompositeElement();
    // && binds tighter than ||, so the "( or ;" test applies only to periods. In "#ns > .m();" the
    // loop consumes "#ns >", then stops at ".m" because lookAhead(2) is "(", which leaves the call
    // for parseMixinInvocation.
    while (getTokenType() == CssElementTypes.CSS_HASH || getTokenType() == CssElementTypes.CSS_PERIOD && !MIXIN_INVOCATION_END.contains(myBuilder.lookAhead(2))) {
      if (getTokenType() == CssElementTypes.CSS_PERIOD) {
        addToken();
        addTokenAndSkipWhitespace();
      }
      else {
        addTokenAndSkipWhitespace();
      }
      addTokenOrError(CssElementTypes.CSS_GT, "> expected", true);
    }
    // The chain must end in a mixin call. If it doesn't, an error is recorded, but the node is
    // still completed and true is returned.
    if (!parseMixinInvocation()) {
      createErrorElement("mixin expected");
    }
    gtThanMixin.done(LESSElementTypes.LESS_GT_MIXIN);
    return true;
  }

  /**
   * @return false if empty
   */
  private boolean parseParameter() {
    // A full "@v: value" is tried before a bare "@v", so a parameter with a default value keeps
    // its value inside the declaration node.
    if (parseVariableDeclaration()) {
      return true;
    }
    else if (parseVariableDeclarationWithoutValue()) {
      return true;
    }
    return parseTermInner(false, false);
  }

  private void parseParenArgs() {
    addTokenAndSkipWhitespace();
    if (getTokenType() == CssElementTypes.CSS_RPAREN) {
      addTokenAndSkipWhitespace();
      return;
    }
    parseParameter();
    while (getTokenType() != null && getTokenType() != CssElementTypes.CSS_RPAREN) {
      final int offset = myBuilder.getCurrentOffset();
      // Commas are optional, so parameters separated only by whitespace are accepted too.
      if (getTokenType() == CssElementTypes.CSS_COMMA) {
        addTokenAndSkipWhitespace();
      }
      // Stopping when the offset has not moved guarantees the loop ends even if parseParameter
      // reports success without consuming anything.
      if (!parseParameter() || offset == myBuilder.getCurrentOffset()) {
        break;
      }
    }
    addTokenOrError(CssElementTypes.CSS_RPAREN, ")", true);
  }

  protected boolean parseClass() {
    if (getTokenType() != CssElementTypes.CSS_PERIOD) {
      return false;
    }
    PsiBuilder.Marker cssClass = createCompositeElement();
    addToken();

    // the class name may be lexed as a function token, e.g. ".mixin("
    if (getTokenType() == CssElementTypes.CSS_FUNCTION_TOKEN) {
      addToken();
    }
    else {
      addIdentOrError(false);
    }
    cssClass.done(CssElementTypes.CSS_CLASS);
    return true;
  }

  // Always reports true to the base parser's hook.
  protected boolean isExpectedTokenAfterDeclarationBlock() {
    return true;
  }

  // Reached only from parseParameter, where a bare "@name" declares a mixin parameter that has no
  // default.
  private boolean parseVariableDeclarationWithoutValue() {
    if (getTokenType() != LESSTokenTypes.VARIABLE) {
      return false;
    }
    final PsiBuilder.Marker m = createCompositeElement();
    addTokenAndSkipWhitespace();
    m.done(LESSElementTypes.LESS_VARIABLE_DECLARATION);
    return true;
  }

  private boolean parseVariableValue() {
    // The marker is dropped when no term follows, so no empty CSS_TERM_LIST is left in the tree.
    // Otherwise terms are read until one fails.
    final PsiBuilder.Marker termList = myBuilder.mark();
    boolean term = parseTermInner(false, false);
    if (!term) {
      termList.drop();
      return false;
    }
    while (parseTermInner(false, false)) {
      // parse
    }
    termList.done(CssElementTypes.CSS_TERM_LIST);
    return true;
  }

  private boolean parseVariableDeclaration() {
    //noinspection ConstantConditions
    boolean result = getTokenType() == LESSTokenTypes.VARIABLE;
    if (!result) return false;
    // lookAhead skips whitespace, so "@v : x" is a declaration, while a bare "@v" is left for term
    // or parameter parsing.
    result = myBuilder.lookAhead(1) == CssElementTypes.CSS_COLON;
    if (!result) return false;

    final PsiBuilder.Marker m = createCompositeElement();
    addTokenAndSkipWhitespace();
    if (getTokenType() == CssElementTypes.CSS_COLON) {
      addToken();
      result = parseVariableValue();
      // A missing value records an error, but the declaration node is still completed and true is
      // returned.
      if (!result) {
        createErrorElement("Expression expected");
      }
    }
    m.done(LESSElementTypes.LESS_VARIABLE_DECLARATION);
    return true;
  }

  /**
   * Overridden to support arithmetic operations
   */
  @Override
  protected boolean _parseTerm(boolean inParentheses, boolean includeEquations) {
    // Every term the base parser asks for goes through the arithmetic chain. That is why
    // parseTermInner must call super._parseTerm, not this one, or it would recurse forever.
    return parseAdd(inParentheses, includeEquations);
  }

  private boolean parseAdd(final boolean inParentheses, final boolean includeEquations) {
    // Example "1 + 2 * 3": parseMult returns "1" unwrapped, "+" is consumed, then parseMult builds
    // OPERATION(2 * 3), giving OPERATION(1 + OPERATION(2 * 3)).
    return parseBinaryOp(new Function<Pair<Boolean, Boolean>, Boolean>() {
      public Boolean fun(Pair<Boolean, Boolean> arg) {
        return parseMult(arg.first, arg.second);
      }
    }, ADD_OPS, inParentheses, includeEquations);
  }

  protected boolean parseMult(final boolean inParentheses, final boolean includeEquations) {
    return parseBinaryOp(new Function<Pair<Boolean, Boolean>, Boolean>() {
      public Boolean fun(Pair<Boolean, Boolean> arg) {
        return parseTermInner(arg.first, arg.second);
      }
    }, MULT_OPS, inParentheses, includeEquations);
  }

  @Override
  protected void parseSimpleSelector() {
    // parse inline ruleset
    if (getTokenType() == CssElementTypes.CSS_LPAREN && myBuilder.lookAhead(1) == CssElementTypes.CSS_TILDA && myBuilder.lookAhead(2) == CssElementTypes.CSS_STRING_TOKEN) {
      final PsiBuilder.Marker m = createCompositeElement();
      addTokenAndSkipWhitespace();
      addTokenAndSkipWhitespace();
      addTokenAndSkipWhitespace();
      addTokenOrError(CssElementTypes.CSS_RPAREN, "\")\" expected", true);
      m.done(CssElementTypes.CSS_SIMPLE_SELECTOR);
    }
    else {
      super.parseSimpleSelector();
    }
  }

  private boolean parseString() {
    // Returns false only when there is no "~". After "~", a missing string records an error but
    // still returns true.
    if (getTokenType() == CssElementTypes.CSS_TILDA) {
      final PsiBuilder.Marker m = createCompositeElement();
      addTokenAndSkipWhitespace();
      if (getTokenType() == CssElementTypes.CSS_STRING_TOKEN) {
        addTokenAndSkipWhitespace();
      }
      else if (getTokenType() == LESSTokenTypes.JS_CODE_DELIM) {
        // Before a backtick, the "~" alone is closed as a CSS_STRING, and the JavaScript string
        // becomes a separate sibling CSS_STRING.
        m.done(CssElementTypes.CSS_STRING);
        return parseJSInjectionString();
      }
      else {
        createErrorElement("string");
      }
      m.done(CssElementTypes.CSS_STRING);
      return true;
    }
    return false;
  }

  // The checks run in a fixed order: interpolation, parentheses, index access, variable, lone
  // period, JavaScript string, escaped string, unary minus, then the base CSS term.
  private boolean parseTermInner(boolean inParentheses, boolean includeEquations) {
    if (parseInterpolation()) {
      return true;
    }

    if (getTokenType() == CssElementTypes.CSS_LPAREN) {
      final PsiBuilder.Marker parens = createCompositeElement();
      addTokenAndSkipWhitespace();
      // A parenthesised group always becomes a LESS_OPERATION, even "(1)". An empty group leaves
      // only the ")" check to record an error.
      parseAdd(inParentheses, includeEquations);  // Enables a + (b + c)
      addTokenOrError(CssElementTypes.CSS_RPAREN, ")", true);
      parens.done(LESSElementTypes.LESS_OPERATION);
      return true;
    }

    boolean indexExpected = false;
    if (getTokenType() == CssElementTypes.CSS_HASH) {
      indexExpected = myBuilder.lookAhead(1) == CssElementTypes.CSS_LBRACKET;
    }
    else if (getTokenType() == CssElementTypes.CSS_PERIOD) {
      int lookAhead = 1;
      // A name counts only when it follows the "." directly. With ".[", lookAhead(1) already finds
      // the "[".
      if (myBuilder.rawLookup(1) == CssElementTypes.CSS_IDENT) {
        lookAhead = 2;
      }
      indexExpected = myBuilder.lookAhead(lookAhead) == CssElementTypes.CSS_LBRACKET;
    }
    if (indexExpected) {
      final PsiBuilder.Marker term = createCompositeElement();
      if (getTokenType() == CssElementTypes.CSS_HASH) {
        addTokenAndSkipWhitespace();
      }
      else {
        addToken();
        if (getTokenType() != CssElementTypes.CSS_LBRACKET) {
          addTokenAndSkipWhitespace();
        }
      }
      addTokenAndSkipWhitespace();
      // The index is parsed as a full arithmetic term with inParentheses set. Example "#ns[1]"
      // gives LESS_INDEX containing the hash, "[", the term and "]".
      _parseTerm(true, false);
      addTokenOrError(CssElementTypes.CSS_RBRACKET, "]", true);
      term.done(LESSElementTypes.LESS_INDEX);
      return true;
    }

    if (getTokenType() == LESSTokenTypes.VARIABLE) {
      final PsiBuilder.Marker term = createCompositeElement();
      // The variable marker is opened inside the term marker and closed first, because PsiBuilder
      // markers must be completed in nested order.
      final PsiBuilder.Marker variable = createCompositeElement();
      addTokenAndSkipWhitespace();
      variable.done(LESSElementTypes.LESS_VARIABLE);
      term.done(CssElementTypes.CSS_TERM);
      return true;
    }
    if (getTokenType() == CssElementTypes.CSS_PERIOD) {
      PsiBuilder.Marker term = createCompositeElement();
      addTokenAndSkipWhitespace();
      term.done(CssElementTypes.CSS_TERM);
      return true;
    }

    if (getTokenType() == LESSTokenTypes.JS_CODE_DELIM) {
      return parseJSInjectionString();
    }

    if (parseString()) {
      return true;
    }

    // In "a - b", parseAdd consumes the "-" as an operator before this point. So this branch sees
    // only a leading minus, and "-a * b" negates the whole product that parseMult returns.
    if (getTokenType() == CssElementTypes.CSS_MINUS) {
      // parse signed term vs. operation
      final PsiBuilder.Marker term = createCompositeElement();
      addToken();
      if (!parseMult(inParentheses, includeEquations)) {
        createErrorElement("Expression expected");
      }
      term.done(CssElementTypes.CSS_TERM);
      return true;
    }

    // parse numbers fractions or ident
    return super._parseTerm(inParentheses, includeEquations);
  }

  // Empty backticks are accepted, because the JS_CODE token is optional. A missing closing
  // delimiter records "` expected".
  private boolean parseJSInjectionString() {
    if (getTokenType() != LESSTokenTypes.JS_CODE_DELIM) {
      return false;
    }

    final PsiBuilder.Marker jsString = createCompositeElement();
    addToken();
    if (getTokenType() == LESSTokenTypes.JS_CODE) {
      addToken();
    }
    addTokenOrError(LESSTokenTypes.JS_CODE_DELIM, "` expected", false);
    jsString.done(CssElementTypes.CSS_STRING);
    return true;
  }

  // Reset at the start of every block item and set only when a nested ruleset was parsed, so it
  // always describes the latest item.
  private boolean rulesetSeen;

  /**
   * Overridden to support LESS syntax
   * declaration
   *   : selector
   *   | simple_selector
   *   | simple_selector_start selector_end
   *   | variable
   *   ;
   */
  protected boolean parseSingleDeclarationInBlock(boolean insideBraces) {
    // Order decides which node a construct becomes when more than one parser could accept it.
    // Moving a branch changes the tree built for the same text.
    rulesetSeen = false;
    if (parseGtThanMixin()) {
      return true;
    }
    if (tryToParseRuleset()) {
      rulesetSeen = true;
      return true;
    }
    if (parseVariableDeclaration()) {
      return true;
    }
    if (parseMixinInvocation()) {
      return true;
    }
    if (parseMixinDeclaration()) {
      return true;
    }
    return super.parseSingleDeclarationInBlock(insideBraces);
  }

  // Tokens that end a mixin name in a call rather than a selector. parseGtThanMixin uses them to
  // stop its "#ns >" chain before the final call.
  private static final TokenSet MIXIN_INVOCATION_END = TokenSet.create(CssElementTypes.CSS_LPAREN, CssElementTypes.CSS_SEMICOLON);

  // Recognizes "." followed by a name, or a "#name" token, and then ";" or "(". Arguments are
  // optional; "()" with nothing inside skips the term list.
  private boolean parseMixinInvocation() {
    if (getTokenType() != CssElementTypes.CSS_PERIOD && getTokenType() != CssElementTypes.CSS_HASH) {
      return false;
    }
    // A hash token already carries its name, while a period needs the following name token. The
    // token after the name then sits at lookAhead(1) or lookAhead(2).
    final int nameTokens = getTokenType() == CssElementTypes.CSS_HASH ? 1 : 2;
    if (nameTokens == 1 || myBuilder.lookAhead(1) == CssElementTypes.CSS_IDENT || myBuilder.lookAhead(1) == CssElementTypes.CSS_FUNCTION_TOKEN) {
      if (myBuilder.lookAhead(nameTokens) == CssElementTypes.CSS_SEMICOLON || myBuilder.lookAhead(nameTokens) == CssElementTypes.CSS_LPAREN) {
        final PsiBuilder.Marker mixinInvocation = createCompositeElement();
        for (int i = 0; i < nameTokens; i++) {
          advanceAndSkipWhitespace();
        }

        if (getTokenType() == CssElementTypes.CSS_LPAREN) {
          addTokenOrError(CssElementTypes.CSS_LPAREN, "(", true);
          if (getTokenType() != CssElementTypes.CSS_RPAREN) {
            // parseTermList is skipped for "()", so an empty argument list adds no empty term
            // list. The trailing ";" is not consumed here.
            parseTermList(false);
          }
          addTokenOrError(CssElementTypes.CSS_RPAREN, ")", true);
        }

        mixinInvocation.done(LESSElementTypes.LESS_MIXIN_INVOCATION);
        return true;
      }
    }
    return false;
  }

  private boolean parseMixinDeclaration() {
    if (getTokenType() != CssElementTypes.CSS_PERIOD) {
      return false;
    }
    // rawLookup means the name must follow the "." with no whitespace between.
    final IElementType nextTokenType = myBuilder.rawLookup(1);
    if (nextTokenType != CssElementTypes.CSS_IDENT && nextTokenType != CssElementTypes.CSS_FUNCTION_TOKEN) {
      return false;
    }

    final PsiBuilder.Marker mixin = createCompositeElement();
    addToken();
    addToken();

    if (getTokenType() == CssElementTypes.CSS_LPAREN) {
      parseParenArgs();
    }
    parseDeclarationBlock();
    mixin.done(LESSElementTypes.LESS_MIXIN);
    return true;
  }

  private boolean parseGuardCondition() {
    // Top level of a guard: single guards joined by "and" or "or" at equal precedence, so they
    // nest left to right. Example "(@a > 0) and (@b < 1)" gives OPERATION(GUARD and GUARD).
    return parseBinaryOp(new Function<Pair<Boolean, Boolean>, Boolean>() {
      @Nullable
      @Override
      public Boolean fun(Pair<Boolean, Boolean> arg) {
        return parseSingleGuardCondition(arg.first, arg.second);
      }
    }, new Computable<Boolean>() {
      @Override
      public Boolean compute() {
        return isIdentifierWithName("and") || isIdentifierWithName("or");
      }
    }, false, true);
  }

  private boolean parseSingleGuardCondition(boolean inParentheses, boolean includeEquations) {
    // Returning false unless the text starts with "not" or "(" lets parseBinaryOp drop its marker
    // when no guard is present.
    if (!isIdentifierWithName("not") && getTokenType() != CssElementTypes.CSS_LPAREN) {
      return false;
    }
    final PsiBuilder.Marker guard = createCompositeElement();
    while (isIdentifierWithName("not")) {
      addTokenAndSkipWhitespace();
    }
    addTokenOrError(CssElementTypes.CSS_LPAREN, "(", true);
    if (!parseOrCondition(inParentheses, includeEquations)) {
      createErrorElement("Condition expected");
    }
    addTokenOrError(CssElementTypes.CSS_RPAREN, ")", true);
    guard.done(LESSElementTypes.LESS_GUARD);
    return true;
  }

  private boolean parseOrCondition(boolean inParentheses, boolean includeEquations) {
    return parseBinaryOp(new Function<Pair<Boolean, Boolean>, Boolean>() {
      public Boolean fun(Pair<Boolean, Boolean> arg) {
        return parseAndCondition(arg.first, arg.second);
      }
    }, new Computable<Boolean>() {
      @Override
      public Boolean compute() {
        // Inside parentheses, "or" and "," bind looser than "and", because parseOrCondition's
        // operands come from parseAndCondition.
        return isIdentifierWithName("or") || getTokenType() == CssElementTypes.CSS_COMMA;
      }
    }, inParentheses, includeEquations);
  }

  private boolean parseAndCondition(boolean inParentheses, boolean includeEquations) {
    return parseBinaryOp(new Function<Pair<Boolean, Boolean>, Boolean>() {
      public Boolean fun(Pair<Boolean, Boolean> arg) {
        return parseComparison(arg.first, arg.second);
      }
    }, new Computable<Boolean>() {
      @Override
      public Boolean compute() {
        return isIdentifierWithName("and");
      }
    }, inParentheses, includeEquations);
  }

  private boolean parseComparison(boolean inParentheses, boolean includeEquations) {
    // This always returns true and always builds a CSS_TERM, recording errors for any missing
    // part. Each side is a single parseTermInner term, so "(@a + 1) > 2" needs the parentheses.
    // Example "@a >= 10" gives the term @a, GEQ, and 10.
    final PsiBuilder.Marker term = createCompositeElement();
    if (!parseTermInner(inParentheses, includeEquations)) {
      createErrorElement("Expression expected");
    }
    if (COMPARE_OPS.contains(getTokenType())) {
      addTokenAndSkipWhitespace();
    }
    else {
      createErrorElement("Operation expected");
    }
    if (!parseTermInner(inParentheses, includeEquations)) {
      createErrorElement("Expression expected");
    }
    term.done(CssElementTypes.CSS_TERM);
    return true;
  }

  private boolean isIdentifierWithName(String name) {
    // A case-sensitive exact match, and only on IDENT tokens.
    return getTokenType() == CssElementTypes.CSS_IDENT && name.equals(getTokenText());
  }

  private boolean checkNamespaceNesting(int counter) {
    final IElementType tokenType = getTokenType();
    // True only for an identifier at position 0 or a colon at position 1. For example, counter 1
    // with an identifier gives false.
    return counter == 0 && tokenType == CssElementTypes.CSS_IDENT || counter == 1 && tokenType == CssElementTypes.CSS_COLON;
  }

  protected boolean isRulesetStart() {
    // Adds rulesets starting with ">" and inline "(~"sel")" selectors to the CSS starts.
    return super.isRulesetStart() || getTokenType() == CssElementTypes.CSS_GT ||
           getTokenType() == CssElementTypes.CSS_LPAREN && myBuilder.lookAhead(1) == CssElementTypes.CSS_TILDA && myBuilder.lookAhead(2) == CssElementTypes.CSS_STRING_TOKEN; // inline ruleset
  }

  // Speculative lookahead: walks past the tokens a selector may contain without building nodes,
  // then always rolls back. A ruleset is parsed for real only when the walk ends on "{" or "("
  // that does not follow a colon, or on "~" after a leading "(" (an inline ruleset). The argument
  // list of a function token or of a "#name" is skipped; with no closing ")" the attempt fails.
  private boolean tryToParseRuleset() {
    if (!isRulesetStart()) {
      return false;
    }
    // Everything consumed during the walk is undone by this marker, so nodes are built only once,
    // by parseRuleset, starting from the original position.
    final PsiBuilder.Marker position = myBuilder.mark();
    boolean startedWithLeftParen = getTokenType() == CssElementTypes.CSS_LPAREN;
    // A leading hash is not skipped, so the loop can still see it and skip its argument list.
    if (getTokenType() != CssElementTypes.CSS_HASH) {
      advanceAndSkipWhitespace();
    }
    IElementType prevTokenType = null;
    int namespaceNestingCounter = 0;
    boolean namespaceNesting = true;
    while (!isDone() && (getTokenType() == CssElementTypes.CSS_HASH || getTokenType() == CssElementTypes.CSS_IDENT ||
                         getTokenType() == CssElementTypes.CSS_PERIOD || getTokenType() == CssElementTypes.CSS_COLON ||
                         getTokenType() == CssElementTypes.CSS_COMMA || getTokenType() == CssElementTypes.CSS_BAD_CHARACTER ||
                         getTokenType() == CssElementTypes.CSS_LBRACKET || getTokenType() == CssElementTypes.CSS_RBRACKET ||
                         getTokenType() == CssElementTypes.CSS_EQ || getTokenType() == CssElementTypes.CSS_PLUS ||
                         getTokenType() == CssElementTypes.CSS_GT || getTokenType() == CssElementTypes.CSS_FUNCTION_TOKEN ||
                         getTokenType() == CssElementTypes.CSS_CONTAINS || getTokenType() == CssElementTypes.CSS_STRING_TOKEN ||
                         getTokenType() == LESSTokenTypes.WHEN_KEYWORD)) {
      // This is recorded before any argument skipping, so after "name(...)" it holds the function
      // or hash token, not ")".
      prevTokenType = getTokenType();
      if (getTokenType() == CssElementTypes.CSS_FUNCTION_TOKEN ||
          getTokenType() == CssElementTypes.CSS_HASH && myBuilder.lookAhead(1) == CssElementTypes.CSS_LPAREN) {
        // skip arguments
        advanceAndSkipWhitespace();
        if (getTokenType() == CssElementTypes.CSS_LPAREN) {
          while (!isDone() && getTokenType() != CssElementTypes.CSS_RPAREN) {
            namespaceNesting = namespaceNesting && checkNamespaceNesting(namespaceNestingCounter);
            namespaceNestingCounter++;
            advanceAndSkipWhitespace();
          }
          if (getTokenType() == CssElementTypes.CSS_RPAREN) {
            namespaceNesting = namespaceNesting && checkNamespaceNesting(namespaceNestingCounter);
            namespaceNestingCounter++;
            advanceAndSkipWhitespace();
          }
          else {
            position.rollbackTo();
            return false;
          }
          continue;
        }
      }
      advanceAndSkipWhitespace();
    }

    // The colon test separates a property from a selector. For IDENT COLON IDENT followed by "{",
    // the previous token is the identifier, so it is a ruleset. For IDENT COLON followed by "{",
    // it is not.
    if ((getTokenType() == CssElementTypes.CSS_LBRACE || getTokenType() == CssElementTypes.CSS_LPAREN) && prevTokenType != CssElementTypes.CSS_COLON ||
        startedWithLeftParen && getTokenType() == CssElementTypes.CSS_TILDA) {
      position.rollbackTo();
      return parseRuleset();
    }
    position.rollbackTo();
    return false;
  }

  protected boolean isSemicolonRequired() {
    // A nested ruleset ends with its block, so no ";" is demanded after it.
    return !rulesetSeen;
  }

  private void advanceAndSkipWhitespace() {
    // Only delegates to addToken. In tryToParseRuleset whatever it consumes is discarded by the
    // rollback.
    addToken();
  }

  private boolean parseBinaryOp(Function<Pair<Boolean, Boolean>, Boolean> parseOperand, final TokenSet ops,
                                boolean inParentheses, boolean includeEquations) {
    // Adapts a fixed operator set to the predicate form of parseBinaryOp.
    return parseBinaryOp(parseOperand, new Computable<Boolean>() {
      public Boolean compute() {
        return ops.contains(getTokenType());
      }
    }, inParentheses, includeEquations);
  }

  // Builds a left-nested chain. Example "a - b + c": the first marker closes as OP(a - b),
  // precede() opens a marker before it, and that one closes as OP(OP(a - b) + c). The last, unused
  // marker is dropped.
  private boolean parseBinaryOp(Function<Pair<Boolean, Boolean>, Boolean> parseOperand, Computable<Boolean> checkOp,
                                boolean inParentheses, boolean includeEquations) {
    PsiBuilder.Marker result = createCompositeElement();
    Boolean parsed = parseOperand.fun(Pair.create(inParentheses, includeEquations));
    // Only Boolean.FALSE means failure, so a null operand result counts as success.
    if (parsed == Boolean.FALSE) {
      // With no first operand, nothing is consumed and the marker is removed, so callers can try
      // other rules.
      result.drop();
      return false;
    }

    while (checkOp.compute()) {
      addTokenAndSkipWhitespace();
      parsed = parseOperand.fun(Pair.create(inParentheses, includeEquations));
      if (parsed == Boolean.FALSE) {
        // A missing right operand records an error, but the operation node is still completed and
        // the loop goes on.
        createErrorElement(CssBundle.message("expected", "operand"));
      }
      result.done(LESSElementTypes.LESS_OPERATION);
      result = result.precede();
    }

    result.drop();
    // The first operand was parsed, so "a +" with nothing after it is still a term: its error is
    // already added.
    return true;
  }
}
