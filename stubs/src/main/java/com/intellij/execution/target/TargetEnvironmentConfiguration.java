// Stand-in for the host IDE's API: a configured environment that runs can target (a container, a remote host).
package com.intellij.execution.target;

public abstract class TargetEnvironmentConfiguration {
  private final String displayName;

  protected TargetEnvironmentConfiguration(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }
}
