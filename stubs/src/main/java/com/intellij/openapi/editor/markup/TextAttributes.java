// Stand-in for the host IDE's API: how a piece of text is shown: foreground colour and font type.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.awt.Font;

public class TextAttributes implements Cloneable {
  private Color myForegroundColor;
  private int myFontType;

  public TextAttributes(Color foregroundColor, int fontType) {
    myForegroundColor = foregroundColor;
    myFontType = fontType;
  }

  public void setForegroundColor(Color color) {
    myForegroundColor = color;
  }

  public void setFontType(int fontType) {
    myFontType = fontType;
  }

  public TextAttributes clone() {
    return new TextAttributes(myForegroundColor, myFontType);
  }

  public String toString() {
    String color = myForegroundColor == null ? "default" : String.format("#%06x", myForegroundColor.getRGB() & 0xffffff);
    return color + ((myFontType & Font.BOLD) != 0 ? " bold" : "") + ((myFontType & Font.ITALIC) != 0 ? " italic" : "");
  }
}
