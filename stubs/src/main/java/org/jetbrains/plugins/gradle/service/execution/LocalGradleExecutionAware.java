// Stand-in for the host IDE's API: resolves the target environment that the user set for a linked Gradle project
// (none: the run is local).
package org.jetbrains.plugins.gradle.service.execution;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTask;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration;
import com.intellij.openapi.externalSystem.service.execution.TargetEnvironmentConfigurationProvider;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathMapper;

import java.util.*;

public class LocalGradleExecutionAware implements GradleExecutionAware {
  private static final Map<Project, Map<String, TargetEnvironmentConfiguration>> TARGETS =
    Collections.synchronizedMap(new WeakHashMap<>());

  /** The user's choice of the environment that the Gradle project at the path runs in. */
  public static void setTargetEnvironment(Project project, String projectPath, TargetEnvironmentConfiguration configuration) {
    TARGETS.computeIfAbsent(project, p -> new HashMap<>()).put(projectPath, configuration);
  }

  /**
   * The body is empty in this stub, so nothing is prepared before a run, unlike the IDE's class,
   * which resolves the Gradle JVM first.
   */
  public void prepareExecution(ExternalSystemTask task, String externalProjectPath, boolean isPreviewMode,
                               ExternalSystemTaskNotificationListener taskNotificationListener, Project project) {
  }

  public TargetEnvironmentConfigurationProvider getEnvironmentConfigurationProvider(ExternalSystemRunConfiguration runConfiguration,
                                                                                    Project project) {
    return getEnvironmentConfigurationProvider(runConfiguration.getSettings().getExternalProjectPath(), false, project);
  }

  public TargetEnvironmentConfigurationProvider getEnvironmentConfigurationProvider(String projectPath, boolean isPreviewMode,
                                                                                    Project project) {
    TargetEnvironmentConfiguration configuration = TARGETS.getOrDefault(project, Map.of()).get(projectPath);
    return configuration == null ? null : new TargetEnvironmentConfigurationProvider() {
      public TargetEnvironmentConfiguration getEnvironmentConfiguration() {
        return configuration;
      }

      public PathMapper getPathMapper() {
        return null;
      }
    };
  }

  public boolean isRemoteRun(ExternalSystemRunConfiguration runConfiguration, Project project) {
    return false;
  }
}
