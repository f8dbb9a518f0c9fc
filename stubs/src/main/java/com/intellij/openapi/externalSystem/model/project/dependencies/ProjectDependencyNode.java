// Stand-in for the host IDE's API: a dependency on another project of the same Gradle build.
package com.intellij.openapi.externalSystem.model.project.dependencies;

public class ProjectDependencyNode extends DependencyNode {
  private String projectPath;

  public String getProjectPath() {
    return projectPath;
  }
}
