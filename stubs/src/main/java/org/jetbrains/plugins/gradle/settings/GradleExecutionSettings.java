// Stand-in for the host IDE's API: the settings of one Gradle run: JVM parameters, tasks and init scripts.
package org.jetbrains.plugins.gradle.settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GradleExecutionSettings {
  private String jvmParameters;
  private List<String> tasks = new ArrayList<>();
  private final Map<String, String> initScripts = new LinkedHashMap<>();

  public String getJvmParameters() {
    return jvmParameters;
  }

  public void setJvmParameters(String jvmParameters) {
    this.jvmParameters = jvmParameters;
  }

  public List<String> getTasks() {
    return tasks;
  }

  public void setTasks(List<String> tasks) {
    this.tasks = tasks;
  }

  public void addInitScript(String name, String text) {
    initScripts.put(name, text);
  }

  /** The init scripts Gradle runs before the tasks, by name. */
  public Map<String, String> getInitScripts() {
    return initScripts;
  }
}
