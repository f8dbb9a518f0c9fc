// Stand-in for the host IDE's API: a dependency Gradle could not resolve, by the coordinates it was asked for.
package com.intellij.openapi.externalSystem.model.project.dependencies;

public class UnknownDependencyNode extends DependencyNode {
  private String displayName;

  public String getDisplayName() {
    return displayName;
  }
}
