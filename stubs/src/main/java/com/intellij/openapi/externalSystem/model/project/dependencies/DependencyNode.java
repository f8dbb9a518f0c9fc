// Stand-in for the host IDE's API: one node of a Gradle dependency report, as Gson reads it from the report's JSON.
package com.intellij.openapi.externalSystem.model.project.dependencies;

import java.util.ArrayList;
import java.util.List;

public abstract class DependencyNode {
  private long id;
  private final List<DependencyNode> dependencies = new ArrayList<>();

  public long getId() {
    return id;
  }

  public List<DependencyNode> getDependencies() {
    return dependencies;
  }
}
