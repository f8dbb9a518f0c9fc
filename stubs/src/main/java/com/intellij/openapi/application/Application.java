// Stand-in for the host IDE's API: the application, which holds the application components. It has no event
// thread of its own: what is handed to run on it runs at once, on the calling thread.
package com.intellij.openapi.application;

import java.util.LinkedHashMap;
import java.util.Map;

public class Application {
  private final Map<Class<?>, Object> components = new LinkedHashMap<>();

  public <T> T getComponent(Class<T> componentClass) {
    return componentClass.cast(components.get(componentClass));
  }

  public <T> void registerComponent(Class<T> componentClass, T component) {
    components.put(componentClass, component);
  }

  public void invokeLater(Runnable runnable) {
    runnable.run();
  }

  public void invokeAndWait(Runnable runnable) {
    runnable.run();
  }

  /** There is no lock here: the change just runs. */
  public void runWriteAction(Runnable runnable) {
    runnable.run();
  }
}
