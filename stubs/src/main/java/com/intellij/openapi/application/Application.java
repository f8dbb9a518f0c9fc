// Stand-in for the host IDE's API: the application, which holds the application components.
package com.intellij.openapi.application;

import java.util.LinkedHashMap;
import java.util.Map;

public class Application {
  private final Map<Class<?>, Object> components = new LinkedHashMap<>();

  public <T> T getComponent(Class<T> componentClass) {
    return componentClass.cast(components.get(componentClass));
  }

  /** Runs the task at once: the stand-in has no event thread. */
  public void invokeLater(Runnable runnable) {
    runnable.run();
  }

  public <T> void registerComponent(Class<T> componentClass, T component) {
    components.put(componentClass, component);
  }
}
