/*
 * Connects JFR profiling to Maven run configurations the same way as the async profiler extension.
 * Applicability is narrowed to Maven runs. Recording agent parameters go through the shared Maven
 * helper that updates the Java parameters. On attach, the helper's communicator and start time are
 * wrapped in a JFRProfilerProcess for the run's project.
 */
package org.jetbrains.idea.maven.ext.profiler

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.ProcessHandler
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.intellij.profiler.ultimate.jfr.JFRConfigurationExtensionBase
import com.intellij.profiler.ultimate.jfr.JFRProfilerProcess
import com.intellij.profiler.ultimate.jfr.RecordingConfiguration
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState
import org.jetbrains.idea.maven.execution.MavenRunConfiguration

class JFRMavenConfigurationExtension : JFRConfigurationExtensionBase() {
  override fun isApplicableFor(configuration: RunConfigurationBase<*>): Boolean {
    // Both the base check and the Maven type check must pass.
    return super.isApplicableFor(configuration) && configuration is MavenRunConfiguration
  }

  override fun <T : RunConfigurationBase<*>?> doUpdateJavaParameters(configuration: T & Any, settings: JFRConfigurationState, params: JavaParameters) {
    // Other configuration types return early with params unchanged.
    if (configuration !is MavenRunConfiguration) return
    return doUpdateJavaParameters(configuration, params) {
      // Unlike the async variant, agent parameters here are also built from params itself, not
      // only from the settings.
      makeProfilerAgentParameters(configuration, settings, params).toLocalParameters()
    }
  }

  override fun attachToProcess(profilerConfigurationState: ProfilerConfigurationState, profilerParameters: RecordingConfiguration, runConfiguration: RunConfigurationBase<*>, handler: ProcessHandler) {
    // The block receives the communicator and start time from the helper.
    doAttachToMavenProcess(this, handler, runConfiguration) { communicator, startTime ->
      val project = runConfiguration.project
      JFRProfilerProcess(project, communicator, profilerConfigurationState, profilerParameters, startTime)
    }
  }
}
