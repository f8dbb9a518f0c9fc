// Stand-in for the host IDE's API: a Java Flight Recorder configuration: its name and recording settings.
package com.intellij.profiler.ultimate.jfr.configuration;

import com.intellij.profiler.api.configurations.ProfilerConfigurationState;

public class JFRConfigurationState extends ProfilerConfigurationState {
  private final String settings;

  public JFRConfigurationState(String name, String settings) {
    super(name);
    this.settings = settings;
  }

  public String getSettings() {
    return settings;
  }
}
