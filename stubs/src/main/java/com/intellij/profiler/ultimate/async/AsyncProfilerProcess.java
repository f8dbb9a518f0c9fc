// Stand-in for the host IDE's API: a profiling session with the async-profiler agent.
package com.intellij.profiler.ultimate.async;

import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.ProfilerProcess;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import com.intellij.profiler.ultimate.ProfilerProcessCommunicator;

public class AsyncProfilerProcess extends ProfilerProcess<StartedFromExternalSystemProcess> {
  public AsyncProfilerProcess(Project project, ProfilerProcessCommunicator communicator, ProfilerConfigurationState state,
                              AgentConfiguration configuration, long startTime) {
    // The project and the communicator are not kept here, although the IDE's process uses the
    // communicator to reach the JVM it profiles.
    super(state, configuration.getDumpFile(), startTime);
  }
}
