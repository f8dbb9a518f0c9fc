/*
 * Parses LESS text with the registered parser and compares the PSI tree, printed by the base
 * class's tree helper, with expected strings. The cases cover the file and stylesheet wrappers,
 * variable declarations, operator precedence, mixin declarations with parameters and guards, mixin
 * calls, interpolation, escapes, indexes and error recovery. Most cases print only the ruleset
 * list or the first ruleset's declaration block.
 */
package org.jetbrains.plugins.less;

import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssStylesheet;
import org.junit.jupiter.api.Test;
import org.jetbrains.plugins.less.psi.LESSFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class LessParserTest extends LessTestCase {
  /**
   * Prints only the stylesheet's ruleset list, which skips the file and stylesheet wrappers.
   */
  private String rulesetList(String text) {
    return tree(((LESSFile)parse(text)).getStylesheet().getRulesetList());
  }

  @Test
  void parsesAFileIntoLessPsi() {
    PsiFile file = parse("// c\n@a: 1px;\n.b { width: @a; }");
    // The file prints as a LESS file with the name the parse helper gives it, and its first child
    // is the stylesheet.
    assertEquals("LESS File:test.less", file.toString());
    assertInstanceOf(CssStylesheet.class, file.getFirstChild());
    assertEquals("CSS_RULESET_LIST(// c LESS_VARIABLE_DECLARATION(@a : CSS_TERM_LIST(CSS_TERM(1px))) ; " +
                 "CSS_RULESET(CSS_SELECTOR_LIST(CSS_SELECTOR(CSS_SIMPLE_SELECTOR(CSS_CLASS(. b)))) " +
                 "CSS_DECLARATION_BLOCK({ CSS_DECLARATION(width : CSS_TERM_LIST(CSS_TERM(LESS_VARIABLE(@a)))) ; })))",
                 tree(((LESSFile)file).getStylesheet().getRulesetList()));
  }

  @Test
  void operationsNestByPrecedenceAndParentheses() {
    // Minus and plus group from the left at one level and times binds tighter. The parenthesised
    // part becomes an operation of its own, and -4 is a term that wraps a sign and a term.
    assertEquals("CSS_DECLARATION_BLOCK({ CSS_DECLARATION(w : CSS_TERM_LIST(LESS_OPERATION(LESS_OPERATION(CSS_TERM(1) - " +
                 "CSS_TERM(LESS_VARIABLE(@b))) + LESS_OPERATION(CSS_TERM(2) * LESS_OPERATION(( LESS_OPERATION(CSS_TERM(3) / " +
                 "CSS_TERM(- CSS_TERM(4))) )))))) ; })",
                 tree(((LESSFile)parse(".a { w: 1 - @b + 2 * (3 / -4); }")).getStylesheet().getRulesetList()
                        .getFirstChild().getLastChild()));
  }

  @Test
  void mixinDeclarationsTakeParametersAndGuards() {
    // Parameters become variable declarations, with or without a default. Guards joined by and
    // form an operation, not wraps a guard, and =< parses as a comparison.
    assertEquals("CSS_RULESET_LIST(CSS_RULESET(CSS_SELECTOR_LIST(CSS_SELECTOR(CSS_SIMPLE_SELECTOR(CSS_CLASS(. m)))) ( " +
                 "LESS_VARIABLE_DECLARATION(@a : CSS_TERM_LIST(CSS_TERM(1))) , LESS_VARIABLE_DECLARATION(@b) ) when " +
                 "LESS_OPERATION(LESS_GUARD(( CSS_TERM(CSS_TERM(LESS_VARIABLE(@a)) > CSS_TERM(0)) )) and " +
                 "LESS_GUARD(not ( CSS_TERM(CSS_TERM(LESS_VARIABLE(@b)) =< CSS_TERM(2)) ))) CSS_DECLARATION_BLOCK({ })))",
                 rulesetList(".m(@a: 1, @b) when (@a > 0) and not (@b =< 2) { }"));
    // Mixins declared inside a namespace block, by class or by id, parse as nested rulesets with
    // the same parameter shape.
    assertEquals("CSS_DECLARATION_BLOCK({ CSS_RULESET(CSS_SELECTOR_LIST(CSS_SELECTOR(CSS_SIMPLE_SELECTOR(CSS_CLASS(. m)))) ( " +
                 "LESS_VARIABLE_DECLARATION(@a) ) when LESS_GUARD(( CSS_TERM(CSS_TERM(LESS_VARIABLE(@a)) > CSS_TERM(0)) )) " +
                 "CSS_DECLARATION_BLOCK({ })) CSS_RULESET(CSS_SELECTOR_LIST(CSS_SELECTOR(CSS_SIMPLE_SELECTOR(#d))) ( " +
                 "LESS_VARIABLE_DECLARATION(@y) ) CSS_DECLARATION_BLOCK({ })) })",
                 tree(((LESSFile)parse("#ns { .m(@a) when (@a > 0) { } #d(@y) { } }")).getStylesheet().getRulesetList()
                        .getFirstChild().getLastChild()));
  }

  @Test
  void mixinCallsInsideBlocks() {
    // A call with arguments, a call through the > namespace form, and id calls with no
    // parentheses, empty ones and arguments all become mixin invocations, while &:hover opens a
    // nested ruleset.
    assertEquals("CSS_DECLARATION_BLOCK({ LESS_MIXIN_INVOCATION(. m ( CSS_TERM_LIST(CSS_TERM(1px) , CSS_TERM(red)) )) ; " +
                 "LESS_GT_MIXIN(#ns > LESS_MIXIN_INVOCATION(. m)) ; LESS_MIXIN_INVOCATION(#n) ; LESS_MIXIN_INVOCATION(#n ( )) ; " +
                 "LESS_MIXIN_INVOCATION(#n ( CSS_TERM_LIST(CSS_TERM(1px) , CSS_TERM(2px)) )) ; " +
                 "CSS_RULESET(CSS_SELECTOR_LIST(CSS_SELECTOR(CSS_SIMPLE_SELECTOR(& CSS_PSEUDO_CLASS(: hover)))) " +
                 "CSS_DECLARATION_BLOCK({ })) })",
                 tree(((LESSFile)parse(".a { .m(1px, red); #ns > .m; #n; #n(); #n(1px, 2px); &:hover { } }")).getStylesheet().getRulesetList()
                        .getFirstChild().getLastChild()));
  }

  @Test
  void interpolationEscapesAndIndexes() {
    // %(...) parses as interpolation, ~"x" as an escaped string, and .[1] and #[2] as index
    // expressions.
    assertEquals("CSS_RULESET_LIST(LESS_VARIABLE_DECLARATION(@a : CSS_TERM_LIST(LESS_INTERPOLATION(% ( \"%d\" , 1 )) " +
                 "CSS_STRING(~ \"x\") LESS_INDEX(. [ CSS_TERM(1) ]) LESS_INDEX(# [ CSS_TERM(2) ]))) ;)",
                 rulesetList("@a: %(\"%d\", 1) ~\"x\" .[1] #[2];"));
  }

  @Test
  void syntaxErrorsBecomeErrorElements() {
    // A missing value after the variable and after the property each gives an error inside its
    // declaration. The stray ) gives a declaration error, and the unclosed block ends with a
    // missing-brace error.
    assertEquals("CSS_RULESET_LIST(LESS_VARIABLE_DECLARATION(@a : ERROR:Expression expected) ; CSS_RULESET(" +
                 "CSS_SELECTOR_LIST(CSS_SELECTOR(CSS_SIMPLE_SELECTOR(b))) CSS_DECLARATION_BLOCK({ " +
                 "CSS_DECLARATION(c : ERROR:term expected) ; ERROR:declaration expected ERROR:} expected)))",
                 rulesetList("@a: ;\nb { c: ; ) "));
  }
}
