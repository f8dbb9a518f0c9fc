// Stand-in for the host IDE's API: the CSS plug-in's messages.
package com.intellij.psi.css;

import com.intellij.CommonBundle;

import java.util.ResourceBundle;

public class CssBundle {
  public static String message(String key, Object... params) {
    return CommonBundle.message(ResourceBundle.getBundle("com.intellij.psi.css.CssBundle"), key, params);
  }
}
