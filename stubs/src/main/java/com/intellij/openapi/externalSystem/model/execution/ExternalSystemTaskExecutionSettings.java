// Stand-in for the host IDE's API: what a run of an external build system runs: its project and task names.
package com.intellij.openapi.externalSystem.model.execution;

import java.util.ArrayList;
import java.util.List;

public class ExternalSystemTaskExecutionSettings {
  private String externalProjectPath;
  private List<String> taskNames = new ArrayList<>();

  public String getExternalProjectPath() {
    return externalProjectPath;
  }

  public void setExternalProjectPath(String externalProjectPath) {
    this.externalProjectPath = externalProjectPath;
  }

  public List<String> getTaskNames() {
    return taskNames;
  }

  public void setTaskNames(List<String> taskNames) {
    this.taskNames = taskNames;
  }
}
