// Stand-in for the host IDE's Maven plug-in: a run configuration of Maven goals.
package org.jetbrains.idea.maven.execution;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;

public class MavenRunConfiguration extends RunConfigurationBase<Object> {
  private final MavenRunnerParameters runnerParameters = new MavenRunnerParameters();

  public MavenRunConfiguration(Project project, String name) {
    super(project, name);
  }

  public MavenRunnerParameters getRunnerParameters() {
    return runnerParameters;
  }
}
