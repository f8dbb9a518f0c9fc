// Stand-in for the host IDE's API: a profiling session with Java Flight Recorder.
package com.intellij.profiler.ultimate.jfr;

import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.ProfilerProcess;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import com.intellij.profiler.ultimate.ProfilerProcessCommunicator;
import com.intellij.profiler.ultimate.async.StartedFromExternalSystemProcess;

public class JFRProfilerProcess extends ProfilerProcess<StartedFromExternalSystemProcess> {
  public JFRProfilerProcess(Project project, ProfilerProcessCommunicator communicator, ProfilerConfigurationState state,
                            RecordingConfiguration configuration, long startTime) {
    super(state, configuration.getDumpFile(), startTime);
  }

  /** The file beside the dump where a failed recording leaves its message. */
  public static String errorMessageFileFromDumpFile(String dumpFile) {
    return dumpFile + ".error.txt";
  }
}
