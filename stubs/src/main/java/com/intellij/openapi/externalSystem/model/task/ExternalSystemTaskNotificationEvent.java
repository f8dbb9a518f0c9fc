// Stand-in for the host IDE's API: something a task run of an external build system reports.
package com.intellij.openapi.externalSystem.model.task;

public class ExternalSystemTaskNotificationEvent {
  private final ExternalSystemTaskId id;

  public ExternalSystemTaskNotificationEvent(ExternalSystemTaskId id) {
    this.id = id;
  }

  public ExternalSystemTaskId getId() {
    return id;
  }
}
