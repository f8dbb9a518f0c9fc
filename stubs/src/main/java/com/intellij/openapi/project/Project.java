// Stand-in for the host IDE's API: an open project.
package com.intellij.openapi.project;

import com.intellij.util.messages.MessageBus;

import java.util.LinkedHashMap;
import java.util.Map;

public class Project {
  private final String name;
  private final MessageBus messageBus = new MessageBus();
  private final Map<Class<?>, Object> services = new LinkedHashMap<>();

  public Project(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public MessageBus getMessageBus() {
    return messageBus;
  }

  /** A stand-in project is never closed. */
  public boolean isDisposed() {
    return false;
  }

  /** The project's service of this class, made on first use through its constructor taking the project. */
  public synchronized <T> T getService(Class<T> serviceClass) {
    return serviceClass.cast(services.computeIfAbsent(serviceClass, c -> {
      try {
        return c.getConstructor(Project.class).newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }));
  }

  public String toString() {
    return name;
  }
}
