// Stand-in for the host IDE's API: a build event that a task run of an external build system reports.
package com.intellij.openapi.externalSystem.model.task.event;

import com.intellij.build.events.BuildEvent;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent;

public class ExternalSystemBuildEvent extends ExternalSystemTaskNotificationEvent {
  private final BuildEvent buildEvent;

  public ExternalSystemBuildEvent(ExternalSystemTaskId id, BuildEvent buildEvent) {
    super(id);
    this.buildEvent = buildEvent;
  }

  public BuildEvent getBuildEvent() {
    return buildEvent;
  }
}
