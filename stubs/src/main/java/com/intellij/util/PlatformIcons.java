// Stand-in for the host IDE's API: the platform's icons, as blank placeholder images named by what they show.
package com.intellij.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public class PlatformIcons {
  public static final Icon LIBRARY_ICON = placeholder("library");

  /** A blank 16x16 image; its description is the name. */
  public static Icon placeholder(String name) {
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), name);
  }
}
