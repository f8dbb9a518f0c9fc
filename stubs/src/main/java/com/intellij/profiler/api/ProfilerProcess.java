// Stand-in for the host IDE's API: a profiling session of a process, which writes its snapshot to a dump file.
package com.intellij.profiler.api;

import com.intellij.profiler.api.configurations.ProfilerConfigurationState;

import java.time.Instant;

public abstract class ProfilerProcess<T> {
  private final ProfilerConfigurationState state;
  private final String dumpFile;
  private final long startTime;

  protected ProfilerProcess(ProfilerConfigurationState state, String dumpFile, long startTime) {
    this.state = state;
    this.dumpFile = dumpFile;
    this.startTime = startTime;
  }

  public long getStartTime() {
    return startTime;
  }

  public String toString() {
    return getClass().getSimpleName() + " '" + state.getName() + "' into " + dumpFile + ", from " + Instant.ofEpochMilli(startTime);
  }
}
