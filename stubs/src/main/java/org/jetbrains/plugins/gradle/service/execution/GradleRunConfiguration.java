// Stand-in for the host IDE's API: a run configuration of Gradle tasks.
package org.jetbrains.plugins.gradle.service.execution;

import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration;
import com.intellij.openapi.project.Project;

public class GradleRunConfiguration extends ExternalSystemRunConfiguration {
  public GradleRunConfiguration(Project project, String name) {
    super(project, name);
  }
}
