// Stand-in for the host IDE's API: the base of the async profiler's run-configuration extensions; it puts the
// agent into the JVM options of a run.
package com.intellij.profiler.ultimate.async;

import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension;
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase;
import org.jetbrains.annotations.NotNull;

import java.io.File;

public abstract class AsyncProfilerConfigurationExtensionBase extends JavaProfilerConfigurationExtension<AgentConfiguration> {
  public <T extends RunConfigurationBase<?>> void doUpdateJavaParameters(@NotNull T configuration,
                                                                         AsyncProfilerConfigurationStateBase settings,
                                                                         JavaParameters params) {
    params.getVMParametersList().addAll(makeProfilerAgentParameters(configuration, settings).toLocalParameters());
  }

  public AgentConfiguration makeProfilerAgentParameters(RunConfigurationBase<?> configuration,
                                                        AsyncProfilerConfigurationStateBase settings) {
    // This stub always points at one .so file under the temp folder, whatever the OS, while the
    // IDE uses the agent library bundled for the running platform.
    String agentPath = new File(new File(profilerHome(), "lib"), "libasyncProfiler.so").getPath();
    return new AgentConfiguration(agentPath, settings.getAgentOptions(), dumpFile(configuration));
  }
}
