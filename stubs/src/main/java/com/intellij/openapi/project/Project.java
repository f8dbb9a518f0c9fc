// Stand-in for the host IDE's API: an open project.
package com.intellij.openapi.project;

public class Project {
  private final String name;

  public Project(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }
}
