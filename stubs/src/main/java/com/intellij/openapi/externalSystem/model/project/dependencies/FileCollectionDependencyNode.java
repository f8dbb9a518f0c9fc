// Stand-in for the host IDE's API: a dependency on a collection of local files.
package com.intellij.openapi.externalSystem.model.project.dependencies;

public class FileCollectionDependencyNode extends DependencyNode {
  private String displayName;
  private String path;

  public String getDisplayName() {
    return displayName;
  }

  public String getPath() {
    return path;
  }
}
