// Stand-in for the host IDE's API: a Gradle task as the last import found it.
package org.jetbrains.plugins.gradle.util;

public class GradleTaskData {
  private final String fqnTaskName;
  private final boolean test;
  private final boolean jvm;

  public GradleTaskData(String fqnTaskName, boolean test, boolean jvm) {
    this.fqnTaskName = fqnTaskName;
    this.test = test;
    this.jvm = jvm;
  }

  /** The task's path, such as ":app:test". */
  public String getFqnTaskName() {
    return fqnTaskName;
  }

  public boolean isTest() {
    return test;
  }

  public boolean isJvm() {
    return jvm;
  }
}
