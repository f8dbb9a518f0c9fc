/*
 * Restricts JFR recording to Gradle run configurations. doUpdateJavaParameters first has
 * doProcessGradleTasks pick a target task and store it on the configuration, and only then adds
 * recording parameters. attachToProcess later passes that stored state to doAttachToGradleProcess,
 * which builds a JFRProfilerProcess. The update step has to run before attach on each launch,
 * because attach consumes and clears what the update stored.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.ProcessHandler
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.intellij.profiler.ultimate.jfr.JFRConfigurationExtensionBase
import com.intellij.profiler.ultimate.jfr.JFRProfilerProcess
import com.intellij.profiler.ultimate.jfr.RecordingConfiguration
import com.intellij.profiler.ultimate.jfr.configuration.JFRConfigurationState
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration

/**
 * JFR counterpart of the async-profiler Gradle extension; it uses the same task-selection and
 * attach flow.
 */
internal class JFRGradleConfigurationExtension : JFRConfigurationExtensionBase() {
  override fun isApplicableFor(configuration: RunConfigurationBase<*>): Boolean {
    // Both the base check and the Gradle type must hold.
    return super.isApplicableFor(configuration) &&
           configuration is GradleRunConfiguration
  }

  override fun <T : RunConfigurationBase<*>> doUpdateJavaParameters(
    configuration: T,
    settings: JFRConfigurationState,
    params: JavaParameters,
  ) {
    // Skips JFR recording parameters when no target task can be found among known JVM tasks.
    if (configuration !is GradleRunConfiguration || !doProcessGradleTasks(configuration)) return
    // Reached only after doProcessGradleTasks has stored either a target task name or the no-data
    // flag.
    super.doUpdateJavaParameters(configuration, settings, params)
  }

  override fun attachToProcess(
    profilerConfigurationState: ProfilerConfigurationState,
    profilerParameters: RecordingConfiguration,
    runConfiguration: RunConfigurationBase<*>,
    handler: ProcessHandler,
  ) {
    // startTime is the launch time when there was no task data, and otherwise the time of the
    // target task's start event; nothing is created for handlers that are not external-system
    // handlers.
    doAttachToGradleProcess(runConfiguration, handler) { communicator, startTime ->
      JFRProfilerProcess(
        runConfiguration.project,
        communicator,
        profilerConfigurationState,
        profilerParameters,
        startTime
      )
    }
  }
}
