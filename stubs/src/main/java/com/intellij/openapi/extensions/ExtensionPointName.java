// Stand-in for the host IDE's API: the name of an extension point, to list its extensions.
package com.intellij.openapi.extensions;

import java.util.List;

public final class ExtensionPointName<T> {
  private final String name;

  public ExtensionPointName(String name) {
    this.name = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return name;
  }

  public List<T> getExtensionList() {
    return Extensions.getExtensions(name);
  }
}
