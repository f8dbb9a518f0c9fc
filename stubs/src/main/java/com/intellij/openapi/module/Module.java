// Stand-in for the host IDE's API: a module of a project, with the options the external-system import stores on it.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

public class Module {
  private final String name;
  private final Project project;
  private final Map<String, String> options = new HashMap<>();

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

  public String getOptionValue(String key) {
    return options.get(key);
  }

  public void setOption(String key, String value) {
    options.put(key, value);
  }

  public String toString() {
    return name;
  }
}
