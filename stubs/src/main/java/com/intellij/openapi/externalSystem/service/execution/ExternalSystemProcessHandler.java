// Stand-in for the host IDE's API: the process handler of a task run of an external build system.
package com.intellij.openapi.externalSystem.service.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTask;

public class ExternalSystemProcessHandler extends ProcessHandler {
  private final ExternalSystemTask task;

  public ExternalSystemProcessHandler(ExternalSystemTask task) {
    this.task = task;
  }

  public ExternalSystemTask getTask() {
    return task;
  }
}
