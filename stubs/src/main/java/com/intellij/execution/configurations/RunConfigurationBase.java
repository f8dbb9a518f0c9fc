// Stand-in for the host IDE's API: a run configuration of a project, with its user data.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

public abstract class RunConfigurationBase<T> {
  private final Project project;
  private final String name;
  private final Map<Key<?>, Object> userData = new HashMap<>();

  /**
   * Takes no configuration factory, unlike the host's constructor, which takes one between the
   * project and the name.
   */
  protected RunConfigurationBase(Project project, String name) {
    this.project = project;
    this.name = name;
  }

  public Project getProject() {
    return project;
  }

  public String getName() {
    return name;
  }

  @SuppressWarnings("unchecked")
  public <V> V getUserData(Key<V> key) {
    return (V)userData.get(key);
  }

  public <V> void putUserData(Key<V> key, V value) {
    if (value == null) {
      userData.remove(key);
    }
    else {
      userData.put(key, value);
    }
  }

  public String toString() {
    return name;
  }
}
