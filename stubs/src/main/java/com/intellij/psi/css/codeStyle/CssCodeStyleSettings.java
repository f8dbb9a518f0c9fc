// Stand-in for the host IDE's API: the CSS code style options.
package com.intellij.psi.css.codeStyle;

public class CssCodeStyleSettings {
  public static final int DO_NOT_ALIGN = 0;

  public boolean ALIGN_CLOSING_BRACE_WITH_PROPERTIES = false;
  /** DO_NOT_ALIGN, or 1 and 2 for the two ways of aligning property values. */
  public int VALUE_ALIGNMENT = DO_NOT_ALIGN;
}
