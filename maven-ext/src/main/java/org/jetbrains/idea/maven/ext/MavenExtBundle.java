/*
 * Formats a message from the plug-in's resource bundle through CommonBundle, which fills the
 * parameters into the text found for the key.
 */
package org.jetbrains.idea.maven.ext;

import com.intellij.CommonBundle;

import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * The plug-in's messages, from messages/MavenExtBundle.properties.
 */
public class MavenExtBundle {
  private static final String BUNDLE = "messages.MavenExtBundle";

  @NotNull
  public static String message(@NotNull String key, Object... params) {
    // The bundle is looked up by its name on each call, not kept in a field.
    return CommonBundle.message(ResourceBundle.getBundle(BUNDLE), key, params);
  }
}
