/*
 * Renames a LESS variable by hand the way a rename refactoring does. It finds the declaration in
 * the file's variable map, gathers the references that resolve to it, renames each reference and
 * then the declaration. It then checks the file text, the map, and that a renamed use still
 * resolves.
 */
package org.jetbrains.plugins.less;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;
import org.jetbrains.plugins.less.psi.LESSFile;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LessRenameTest extends LessTestCase {
  @Test
  void renamesTheDeclarationAndItsUsesThroughTheReferences() {
    PsiFile file = parse("@c: red;\n.a { color: @c; .b { border: 1px solid @c; } }\n@k: @c;");
    PsiNamedElement declaration = (PsiNamedElement)((LESSFile)file).getVariableDeclarations().get("@c").iterator().next();
    List<PsiReference> uses = new ArrayList<>();
    // Only the first reference of each element is tried. The three uses are the two inside rules
    // and the one in @k's value.
    for (PsiElement element : PsiTreeUtil.collectElements(file, element -> element.getReferences().length > 0)) {
      if (element.getReferences()[0].resolve() == declaration) {
        uses.add(element.getReferences()[0]);
      }
    }
    assertEquals(3, uses.size());
    for (PsiReference use : uses) {
      // All references are gathered before any text changes, so the renames don't disturb the
      // search.
      use.handleElementRename("@main");
    }
    declaration.setName("@main");
    assertEquals("@main: red;\n.a { color: @main; .b { border: 1px solid @main; } }\n@k: @main;", file.getText());
    // The old name no longer maps to any declaration.
    assertTrue(((LESSFile)file).getVariableDeclarations().get("@c").isEmpty());
    // The first referencing element whose text is @main must resolve back to the same declaration
    // object.
    assertEquals(declaration, PsiTreeUtil.collectElements(file, element -> element.getText().equals("@main") &&
                                                                          element.getReferences().length > 0)[0]
      .getReferences()[0].resolve());
  }
}
