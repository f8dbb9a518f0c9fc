/*
 * Tests the colour gutter icons that the LESS annotators put on a parsed file. annotate runs every
 * annotator registered for the file's language over every element, collecting the results into one
 * holder. icons renders each annotation as the annotated text, an equals sign and the gutter
 * tooltip. The tests cover which values and properties get icons and how variable uses take the
 * colour of their single declaration. They also cover how a colour change made through the
 * renderer rewrites the source.
 */
package org.jetbrains.plugins.less;

import com.intellij.codeInsight.daemon.impl.AnnotationHolderImpl;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.browse.AbstractColorGutterRenderer;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LessColorGutterTest extends LessTestCase {
  private static AnnotationHolderImpl annotate(PsiFile file) {
    AnnotationHolderImpl holder = new AnnotationHolderImpl();
    for (Annotator annotator : new LanguageExtension<Annotator>("com.intellij.annotator").allForLanguage(file.getLanguage())) {
      // Each annotator sees every element of the file, so the holder holds annotations in
      // annotator order, then element order.
      for (var element : PsiTreeUtil.collectElements(file, element -> true)) {
        annotator.annotate(element, holder);
      }
    }
    return holder;
  }

  private static List<String> icons(PsiFile file) {
    return annotate(file).stream().map(a -> file.getText().substring(a.getStartOffset(), a.getEndOffset()) + "=" +
                                            a.getGutterIconRenderer().getTooltipText()).collect(Collectors.toList());
  }

  @Test
  void iconsOnColourValuesAndVariablesAndTheColourCanBeChanged() {
    PsiFile file = parse("@c: #f00;\n.a { border-color: #00ff00; color: @c; }");
    AnnotationHolderImpl holder = annotate(file);
    // The short hex #f00 shows as #ff0000, and the use @c takes its declaration's colour.
    assertEquals(List.of("#f00=#ff0000", "#00ff00=#00ff00", "@c=#ff0000"), icons(file));
    // The first annotation is on the declaration's value, so changing it rewrites #f00, and the
    // use @c follows the new colour.
    Annotation first = holder.get(0);
    ((AbstractColorGutterRenderer)first.getGutterIconRenderer()).changeColor(Color.BLUE, myProject, "#0000ff");
    assertEquals("@c: #0000ff;\n.a { border-color: #00ff00; color: @c; }", file.getText());
    assertEquals(List.of("#0000ff=#0000ff", "#00ff00=#00ff00", "@c=#0000ff"), icons(file));
  }

  @Test
  void onlyColourPropertiesOtherThanThePlainOnesGetIcons() {
    // color, background and background-color with #fff get no icon, and neither does width.
    // background-image with #123 and outline-color with red do.
    assertEquals(List.of("#123=#112233", "red=#ff0000"),
                 icons(parse(".a { color: #fff; background: #fff; background-color: #fff; background-image: #123;" +
                             " width: #fff; outline-color: red; }")));
  }

  @Test
  void variableUsesGetTheColourOfTheirOneDeclarationNestedOrNot() {
    // @n, declared inside .a, still colours its use in .b, while @w is not a colour. @d has two
    // declarations, so both get icons but its use gets none.
    assertEquals(List.of("blue=#0000ff", "#fff=#ffffff", "#000=#000000", "@n=#0000ff"),
                 icons(parse(".a { @n: blue; } @w: 1px; @d: #fff; @d: #000;\n.b { width: @n @w @d; }")));
  }
}
