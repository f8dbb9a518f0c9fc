/*
 * Runs the local inspection registered for the LESS language on parsed text and lists each problem
 * as the text offset of its element plus its description. One case expects every unresolved use to
 * be reported. The other expects no report for variables declared by mixin parameters, inside
 * another block, or twice at top level.
 */
package org.jetbrains.plugins.less;

import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiFile;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LessInspectionTest extends LessTestCase {
  private List<String> problems(String text) {
    PsiFile file = parse(text);
    LocalInspectionTool inspection = new LanguageExtension<LocalInspectionTool>("com.intellij.localInspection")
      .forLanguage(file.getLanguage());
    // Asserts that the registered inspection is the unresolved-variable one before running it.
    assertEquals("LessUnresolvedVariable", inspection.getShortName());
    return InspectionEngine.runInspectionOnFile(file, inspection).stream()
      .map(p -> p.getPsiElement().getTextOffset() + ":" + p.getDescriptionTemplate()).collect(Collectors.toList());
  }

  @Test
  void reportsEachUseThatNoDeclarationResolves() {
    // Offsets 24 and 36 are where the two @b uses start in the text, so each use is reported on
    // its own.
    assertEquals(List.of("24:Unresolved variable @b", "36:Unresolved variable @b"),
                 problems("@a: 1; .x { width: @a + @b; height: @b; }"));
  }

  @Test
  void nestedAndRepeatedDeclarationsResolve() {
    // @n is declared inside .x but used in .y, and @d is declared twice; neither is reported.
    assertEquals(List.of(), problems(".m(@p) { w: @p; } .x { @n: 1; } @d: 1; @d: 2; .y { w: @n @d; }"));
  }
}
