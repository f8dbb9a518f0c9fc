// Stand-in for the host IDE's API: an async-profiler configuration: its name and agent options.
package com.intellij.profiler.ultimate.async.configurations;

import com.intellij.profiler.api.configurations.ProfilerConfigurationState;

public class AsyncProfilerConfigurationStateBase extends ProfilerConfigurationState {
  private final String agentOptions;

  public AsyncProfilerConfigurationStateBase(String name, String agentOptions) {
    super(name);
    this.agentOptions = agentOptions;
  }

  public String getAgentOptions() {
    return agentOptions;
  }
}
