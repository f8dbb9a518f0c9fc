/*
 * The single LESS language instance, registered under the ID LESS.
 */
package org.jetbrains.plugins.less;

import com.intellij.lang.Language;

public class LESSLanguage extends Language {
  public static final LESSLanguage INSTANCE = new LESSLanguage();

  private LESSLanguage() {
    super("LESS");
  }
}
