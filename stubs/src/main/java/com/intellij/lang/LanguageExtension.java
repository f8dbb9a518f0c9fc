// Stand-in for the host IDE's API: the extensions of one point that plugin.xml registers for a language.
package com.intellij.lang;

import com.intellij.openapi.extensions.Extensions;

import java.util.ArrayList;
import java.util.List;

public class LanguageExtension<T> {
  private final String myExtensionPointName;

  public LanguageExtension(String extensionPointName) {
    myExtensionPointName = extensionPointName;
  }

  /** The first extension with language="ID" of this language, or null. */
  public T forLanguage(Language language) {
    List<T> all = allForLanguage(language);
    return all.isEmpty() ? null : all.get(0);
  }

  @SuppressWarnings("unchecked")
  public List<T> allForLanguage(Language language) {
    List<T> result = new ArrayList<>();
    for (Extensions.Bean bean : Extensions.getBeans(myExtensionPointName)) {
      if (language.getID().equals(bean.getAttribute("language"))) {
        result.add((T)bean.getInstance());
      }
    }
    return result;
  }
}
