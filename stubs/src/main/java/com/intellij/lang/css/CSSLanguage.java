// Stand-in for the host IDE's API: the language of the CSS plug-in's element types.
package com.intellij.lang.css;

import com.intellij.lang.Language;

public class CSSLanguage extends Language {
  public static final CSSLanguage INSTANCE = new CSSLanguage();

  private CSSLanguage() {
    super("CSS");
  }
}
