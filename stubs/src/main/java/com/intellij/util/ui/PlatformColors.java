// Stand-in for the host IDE's API: the platform's colours.
package com.intellij.util.ui;

import java.awt.Color;

public class PlatformColors {
  public static final Color BLUE = new Color(0, 98, 175);
}
