// Stand-in for the host IDE's API: the CSS plug-in's gutter icon of a colour value: a swatch of the colour. The
// host calls changeColor with the colour the user picked.
package com.intellij.psi.css.browse;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.util.table.CssElementDescriptorProviderImpl;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Color;
import java.awt.image.BufferedImage;

public abstract class AbstractColorGutterRenderer extends GutterIconRenderer {
  protected PsiElement myElement;
  protected Color myColor;

  public AbstractColorGutterRenderer(PsiElement element, Color color) {
    myElement = element;
    myColor = color;
  }

  /** The colour the element's text names: #rgb, #rrggbb or a colour name; null if it names none. */
  public static Color getColor(PsiElement element) {
    String text = element.getText().trim();
    if (text.matches("#([0-9a-fA-F]{3}){1,2}")) {
      String hex = text.length() == 4 ? text.substring(1).replaceAll("(.)", "$1$1") : text.substring(1);
      return new Color(Integer.parseInt(hex, 16));
    }
    return new CssElementDescriptorProviderImpl().getColorByValue(text);
  }

  public abstract void changeColor(Color color, Project project, String colorText);

  public Icon getIcon() {
    BufferedImage swatch = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 12; x++) {
      for (int y = 0; y < 12; y++) {
        swatch.setRGB(x, y, myColor.getRGB());
      }
    }
    return new ImageIcon(swatch);
  }

  public String getTooltipText() {
    return String.format("#%06x", myColor.getRGB() & 0xffffff);
  }
}
