// Stand-in for the host IDE's API: the base of the Java Flight Recorder run-configuration extensions; it puts the
// recording into the JVM options of a run.
package com.intellij.profiler.ultimate.jfr;

import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension;
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState;
import org.jetbrains.annotations.NotNull;

public abstract class JFRConfigurationExtensionBase extends JavaProfilerConfigurationExtension<RecordingConfiguration> {
  public <T extends RunConfigurationBase<?>> void doUpdateJavaParameters(@NotNull T configuration, JFRConfigurationState settings,
                                                                         JavaParameters params) {
    params.getVMParametersList().addAll(makeProfilerAgentParameters(configuration, settings, params).toLocalParameters());
  }

  public RecordingConfiguration makeProfilerAgentParameters(RunConfigurationBase<?> configuration, JFRConfigurationState settings,
                                                            JavaParameters params) {
    return new RecordingConfiguration(configuration.getName().replaceAll("[^\\w.-]+", "_"), settings.getSettings(), dumpFile(configuration));
  }
}
