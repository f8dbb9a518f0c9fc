// Stand-in for the host IDE's API: the name of an extension point, to list its extensions.
package com.intellij.openapi.extensions;

import java.util.List;
import java.util.function.Consumer;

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

  /** Runs the consumer on each extension; a failure of one is logged and the others still run. */
  public void forEachExtensionSafe(Consumer<? super T> consumer) {
    for (T extension : getExtensionList()) {
      try {
        consumer.accept(extension);
      }
      catch (RuntimeException e) {
        System.err.println("Extension " + extension + " of " + name + " failed: " + e);
      }
    }
  }

  public <V extends T> V findExtension(Class<V> instanceOf) {
    for (T extension : getExtensionList()) {
      if (instanceOf.isInstance(extension)) {
        return instanceOf.cast(extension);
      }
    }
    return null;
  }
}
