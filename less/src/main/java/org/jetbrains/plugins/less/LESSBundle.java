/*
 * Looks up a LESS message by key in the LESSBundle resource bundle and formats the given
 * parameters into it.
 */
package org.jetbrains.plugins.less;

import com.intellij.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;

public class LESSBundle {
  @NonNls private static final String BUNDLE = "org.jetbrains.plugins.less.LESSBundle";

  private LESSBundle() {
  }

  public static String message(@NonNls String key, Object... params) {
    return CommonBundle.message(ResourceBundle.getBundle(BUNDLE), key, params);
  }
}
