// Stand-in for the host IDE's API: an extension that configures a Gradle run before its tasks execute.
package org.jetbrains.plugins.gradle.service.task;

import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import org.gradle.util.GradleVersion;
import org.jetbrains.plugins.gradle.settings.GradleExecutionSettings;

public interface GradleTaskManagerExtension {
  void configureTasks(String projectPath, ExternalSystemTaskId id, GradleExecutionSettings settings, GradleVersion gradleVersion);
}
