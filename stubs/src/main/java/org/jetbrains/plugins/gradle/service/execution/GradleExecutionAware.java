// Stand-in for the host IDE's API: an extension that decides where and how a Gradle run executes.
package org.jetbrains.plugins.gradle.service.execution;

import com.intellij.openapi.externalSystem.model.task.ExternalSystemTask;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration;
import com.intellij.openapi.externalSystem.service.execution.TargetEnvironmentConfigurationProvider;
import com.intellij.openapi.project.Project;

public interface GradleExecutionAware {
  void prepareExecution(ExternalSystemTask task, String externalProjectPath, boolean isPreviewMode,
                        ExternalSystemTaskNotificationListener taskNotificationListener, Project project);

  TargetEnvironmentConfigurationProvider getEnvironmentConfigurationProvider(ExternalSystemRunConfiguration runConfiguration,
                                                                             Project project);

  TargetEnvironmentConfigurationProvider getEnvironmentConfigurationProvider(String projectPath, boolean isPreviewMode,
                                                                             Project project);

  boolean isRemoteRun(ExternalSystemRunConfiguration runConfiguration, Project project);
}
