// Stand-in for the host IDE's API: a module of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public class Module {
  private final String name;
  private final Project project;

  public Module(String name, Project project) {
    this.name = name;
    this.project = project;
  }

  public String getName() {
    return name;
  }

  public Project getProject() {
    return project;
  }

  public String toString() {
    return name;
  }
}
