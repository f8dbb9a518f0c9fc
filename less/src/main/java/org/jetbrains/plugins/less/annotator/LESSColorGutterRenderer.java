/*
 * Shows a swatch icon for a LESS color value and writes a newly picked color back into the source.
 */
package org.jetbrains.plugins.less.annotator;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.browse.AbstractColorGutterRenderer;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.psi.LESSFile;

public class LESSColorGutterRenderer extends AbstractColorGutterRenderer {

  public LESSColorGutterRenderer(@NotNull final PsiElement element, final Color color) {
    super(element, color);
  }

  public void changeColor(final Color newColor, final Project project, final String colorText) {
    final PsiFileFactory factory = PsiFileFactory.getInstance(project);
    // The new color text is parsed inside a throwaway variable declaration, so the replacement is
    // a real LESS leaf.
    final LESSFile dummyFile = (LESSFile)factory.createFileFromText("dummy.less", "@color:" + colorText);
    if (myElement.isValid()) {
      new WriteCommandAction(project) {
        protected void run(final Result result) throws Throwable {
          // offset 8 lies inside the color value following "@color:"
          myElement = myElement.replace(dummyFile.findElementAt(8));
          myColor = newColor;
        }
      }.execute();
    }
  }
}
