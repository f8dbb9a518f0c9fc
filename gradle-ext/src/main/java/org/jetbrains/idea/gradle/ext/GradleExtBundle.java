/*
 * Returns the plug-in's localized texts by key, with any parameters filled in through
 * CommonBundle.
 */
package org.jetbrains.idea.gradle.ext;

import com.intellij.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.Nls;

/**
 * The plug-in's user-visible texts, from messages/GradleExtBundle.properties.
 */
public final class GradleExtBundle {
  /**
   * Loaded once, when the class initializes, so a missing bundle fails the class load with
   * MissingResourceException.
   */
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.GradleExtBundle");

  private GradleExtBundle() {
  }

  public static @Nls String message(String key, Object... params) {
    return CommonBundle.message(BUNDLE, key, params);
  }
}
