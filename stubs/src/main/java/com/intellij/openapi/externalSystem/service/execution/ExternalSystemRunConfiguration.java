// Stand-in for the host IDE's API: a run configuration of an external build system.
package com.intellij.openapi.externalSystem.service.execution;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.project.Project;

public class ExternalSystemRunConfiguration extends RunConfigurationBase<Object> {
  private final ExternalSystemTaskExecutionSettings settings = new ExternalSystemTaskExecutionSettings();

  public ExternalSystemRunConfiguration(Project project, String name) {
    super(project, name);
  }

  public ExternalSystemTaskExecutionSettings getSettings() {
    return settings;
  }
}
