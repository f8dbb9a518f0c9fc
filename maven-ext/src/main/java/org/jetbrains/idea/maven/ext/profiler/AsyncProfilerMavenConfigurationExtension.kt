/*
 * Connects the async profiler to Maven run configurations. Applicability is narrowed to Maven
 * runs. Agent parameters are built from the profiler settings and passed, as a block, to a shared
 * Maven helper that updates the Java parameters. When attaching, the communicator and start time
 * given by the Maven attach helper become an AsyncProfilerProcess for the run's project.
 */
package org.jetbrains.idea.maven.ext.profiler

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.ProcessHandler
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.intellij.profiler.ultimate.async.AgentConfiguration
import com.intellij.profiler.ultimate.async.AsyncProfilerConfigurationExtensionBase
import com.intellij.profiler.ultimate.async.AsyncProfilerProcess
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase
import org.jetbrains.idea.maven.execution.MavenRunConfiguration

class AsyncProfilerMavenConfigurationExtension : AsyncProfilerConfigurationExtensionBase() {
  override fun isApplicableFor(configuration: RunConfigurationBase<*>): Boolean {
    // Both conditions must hold, so a Maven run still has to pass the base class's own check.
    return super.isApplicableFor(configuration) && configuration is MavenRunConfiguration
  }

  override fun <T : RunConfigurationBase<*>?> doUpdateJavaParameters(configuration: T & Any, settings: AsyncProfilerConfigurationStateBase, params: JavaParameters) {
    // Non-Maven configurations leave params untouched, and the smart cast lets the next call take
    // a MavenRunConfiguration.
    if (configuration !is MavenRunConfiguration) return
    return doUpdateJavaParameters(configuration, params) {
      // The block builds agent parameters from the settings and converts them to local form for
      // the helper.
      makeProfilerAgentParameters(configuration, settings).toLocalParameters()
    }
  }

  override fun attachToProcess(profilerConfigurationState: ProfilerConfigurationState, profilerParameters: AgentConfiguration, runConfiguration: RunConfigurationBase<*>, handler: ProcessHandler) {
    // The helper supplies the communicator and start time that the new profiler process is built
    // from.
    doAttachToMavenProcess(this, handler, runConfiguration) { communicator, startTime ->
      val project = runConfiguration.project
      AsyncProfilerProcess(project, communicator, profilerConfigurationState, profilerParameters, startTime)
    }
  }
}
