/*
 * Reformats parsed LESS text through the project's code style manager and compares the result with
 * the expected layout. One run uses default settings and the other aligns closing braces with
 * properties.
 */
package org.jetbrains.plugins.less;

import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LessFormatterTest extends LessTestCase {
  private String format(String text, CodeStyleSettings settings) {
    return CodeStyleManager.getInstance(myProject).reformat(parse(text), settings);
  }

  @Test
  void formatsVariablesMixinsNestedRulesetsAndComments() {
    assertEquals("@a: 1;\n@b: 2;\n#ns > .m;\n.m(@x: 1){\n    color: red;\n    .y {\n        width: @a\n    }\n" +
                 "    // note\n    #ns > .m;\n    .m(2); // call\n}\n",
                 format("@a:1;@b :  2;\n#ns > .m ;\n.m( @x:1 ){color:red;.y{width:@a}\n// note\n  #ns > .m;.m(2);\n" +
                        "// call\n}\n", new CodeStyleSettings()));
  }

  @Test
  void closingBraceIndentedWithPropertiesWhenSet() {
    CodeStyleSettings settings = new CodeStyleSettings();
    // With this flag, the closing brace takes the indent of the properties instead of the rule's
    // own.
    settings.getCustomSettings(CssCodeStyleSettings.class).ALIGN_CLOSING_BRACE_WITH_PROPERTIES = true;
    assertEquals(".a {\n    b: c;\n    }", format(".a { b: c; }", settings));
  }
}
