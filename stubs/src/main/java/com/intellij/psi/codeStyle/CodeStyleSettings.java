// Stand-in for the host IDE's API: the code style options: the indent size and each language's own options.
package com.intellij.psi.codeStyle;

import java.util.HashMap;
import java.util.Map;

public class CodeStyleSettings {
  public int INDENT_SIZE = 4;
  private final Map<Class<?>, Object> myCustomSettings = new HashMap<>();

  public <T> T getCustomSettings(Class<T> settingsClass) {
    return settingsClass.cast(myCustomSettings.computeIfAbsent(settingsClass, k -> {
      try {
        return k.getConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }));
  }
}
