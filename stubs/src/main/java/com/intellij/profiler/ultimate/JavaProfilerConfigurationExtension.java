// Stand-in for the host IDE's API: the base of the profiler's run-configuration extensions. The profiler tool
// window is a list of the started profiler processes per project, and each start is printed.
package com.intellij.profiler.ultimate;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.profiler.api.ProfilerProcess;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;

import java.io.File;
import java.util.*;

public abstract class JavaProfilerConfigurationExtension<T> {
  private static final Map<Project, List<ProfilerProcess<?>>> STARTED = Collections.synchronizedMap(new WeakHashMap<>());

  public boolean isApplicableFor(RunConfigurationBase<?> configuration) {
    return true;
  }

  /** Called by the host once the profiled run has started. */
  public abstract void attachToProcess(ProfilerConfigurationState profilerConfigurationState, T profilerParameters,
                                       RunConfigurationBase<?> runConfiguration, ProcessHandler handler);

  public void openToolWindowAndReportStart(ProfilerProcess<?> process, RunConfigurationBase<?> runConfiguration) {
    STARTED.computeIfAbsent(runConfiguration.getProject(), project -> new ArrayList<>()).add(process);
    System.out.println("Profiler tool window: " + process + " (" + runConfiguration.getName() + ")");
  }

  public static List<ProfilerProcess<?>> getStartedProcesses(Project project) {
    return STARTED.getOrDefault(project, List.of());
  }

  /** Where the profiler puts its agent and snapshots. */
  protected static File profilerHome() {
    return new File(System.getProperty("java.io.tmpdir"), "profiler");
  }

  protected static String dumpFile(RunConfigurationBase<?> configuration) {
    return new File(new File(profilerHome(), "snapshots"), configuration.getName().replaceAll("[^\\w.-]+", "_") + ".jfr").getPath();
  }
}
