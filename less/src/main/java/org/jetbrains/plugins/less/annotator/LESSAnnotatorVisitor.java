/*
 * Adds color gutter icons to a LESS file. In one pass over the file's leaves, it attaches a swatch
 * to a value whose preceding significant leaf is a color-like property or an @-name. It also
 * attaches one to each variable reference that resolves to a declaration whose value yields a
 * color.
 */
package org.jetbrains.plugins.less.annotator;

import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.util.PsiTreeUtil;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;
import org.jetbrains.plugins.less.psi.LESSVariableDeclarationImpl;

public class LESSAnnotatorVisitor extends PsiElementVisitor {
  private final AnnotationHolder myHolder;

  public LESSAnnotatorVisitor(@NotNull final AnnotationHolder holder) {
    this.myHolder = holder;
  }

  public void visitFile(PsiFile psiFile) {
    super.visitFile(psiFile);
    // add color gutter icons for color values and for references to LESS variables holding colors
    PsiElement currentElement = PsiTreeUtil.getDeepestFirst(psiFile);
    // This holds the last significant leaf seen, and whitespace, comments and colons never become
    // it. So in "border-color: #fff" the leaf after the colon is paired with "border-color".
    PsiElement propElement = null;
    while (currentElement != null) {
      if (isSignificantElement(currentElement)) {
        if (propElement != null) {
          String propName = propElement.getText();
          // A name qualifies if it contains "color" or "background", except for exactly color,
          // background and background-color, or if it starts with @. For example, border-color
          // qualifies and color does not.
          if ((((!propName.equals("color"))   && (!propName.equals("background")) && (!propName.equals("background-color")) && propName.contains("color")) ||
               ((!propName.equals("color"))   && (!propName.equals("background")) && (!propName.equals("background-color")) && propName.contains("background")) ||
               propName.startsWith("@")
              )
             ) {
            Color color = LESSColorGutterRenderer.getColor(currentElement);
            if (color != null) {
              Annotation annotation = myHolder.createInfoAnnotation(currentElement, null);
              annotation.setGutterIconRenderer(new LESSColorGutterRenderer(currentElement, color));
            }
          }
        }
        tryToAddGutterForVariable(currentElement);
        // This is updated for every significant leaf, not only for property names, so each leaf is
        // checked against the one just before it.
        propElement = currentElement;
      }
      currentElement = PsiTreeUtil.nextLeaf(currentElement);
    }
  }

  /**
   * Only a VARIABLE token is handled. Its parent is taken as the element carrying references, and
   * only the first reference is resolved.
   */
  private void tryToAddGutterForVariable(PsiElement token) {
    if (token.getNode().getElementType() == LESSTokenTypes.VARIABLE) {
      PsiElement variable = token.getParent();
      final PsiReference[] references = variable.getReferences();
      if (references.length != 0) {
        final PsiElement elementReferenced = references[0].resolve();
        if (elementReferenced instanceof LESSVariableDeclarationImpl) {
          final LESSVariableDeclarationImpl variableDecl = (LESSVariableDeclarationImpl)elementReferenced;
          final Color color = LESSColorGutterRenderer.getColor(variableDecl.getValue());
          if (color != null) {
            final Annotation annotation = myHolder.createInfoAnnotation(variable, null);
            annotation.setGutterIconRenderer(new LESSColorGutterRenderer(variable, color));
          }
        }
      }
    }
  }

  /**
   * Returns true for leaves that are not whitespace, comments or CSS colons, and false for those,
   * which are skipped when a value is paired with its property.
   */
  public static boolean isSignificantElement(PsiElement element) {
    return !(element instanceof PsiWhiteSpace)
           && !(element instanceof PsiComment)
           && element.getNode().getElementType() != CssElementTypes.CSS_COLON;
  }

}
