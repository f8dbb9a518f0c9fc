// Stand-in for the host IDE's API: the top of a Gradle dependency report for one configuration (its scope).
package com.intellij.openapi.externalSystem.model.project.dependencies;

public class DependencyScopeNode extends DependencyNode {
  private String scope;

  public String getScope() {
    return scope;
  }
}
