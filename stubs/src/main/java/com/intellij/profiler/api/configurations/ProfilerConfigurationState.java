// Stand-in for the host IDE's API: a profiler configuration the user chose, by name.
package com.intellij.profiler.api.configurations;

public class ProfilerConfigurationState {
  private final String name;

  public ProfilerConfigurationState(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
