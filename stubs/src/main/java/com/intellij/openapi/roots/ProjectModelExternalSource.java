// Stand-in for the host IDE's API: the build system a part of the project model was imported from.
package com.intellij.openapi.roots;

public class ProjectModelExternalSource {
  private final String id;

  public ProjectModelExternalSource(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
