// Stand-in for the host IDE's API: an open project.
package com.intellij.openapi.project;

import com.intellij.util.messages.MessageBus;

public class Project {
  private final String name;
  private final MessageBus messageBus = new MessageBus();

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

  public String toString() {
    return name;
  }
}
