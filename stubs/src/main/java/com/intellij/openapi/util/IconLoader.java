// Stand-in for the host IDE's API: loads an icon from the classpath; a missing one is a blank 16x16 placeholder.
package com.intellij.openapi.util;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

public class IconLoader {
  public static Icon getIcon(String path) {
    URL url = IconLoader.class.getResource(path);
    try {
      return new ImageIcon(url != null ? ImageIO.read(url) : new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot read icon " + path, e);
    }
  }
}
