// Stand-in for the host IDE's API: a listener of what a task run of an external build system reports.
package com.intellij.openapi.externalSystem.model.task;

public interface ExternalSystemTaskNotificationListener {
  default void onStatusChange(ExternalSystemTaskNotificationEvent event) {
  }
}
