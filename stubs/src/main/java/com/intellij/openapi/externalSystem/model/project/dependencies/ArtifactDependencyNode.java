// Stand-in for the host IDE's API: a dependency on a resolved artifact (group, module, version).
package com.intellij.openapi.externalSystem.model.project.dependencies;

public class ArtifactDependencyNode extends DependencyNode {
  private String group;
  private String module;
  private String version;

  public String getGroup() {
    return group;
  }

  public String getModule() {
    return module;
  }

  public String getVersion() {
    return version;
  }
}
