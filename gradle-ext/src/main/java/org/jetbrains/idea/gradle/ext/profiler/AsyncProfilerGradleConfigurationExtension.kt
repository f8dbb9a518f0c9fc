/*
 * Connects the async profiler to Gradle run configurations. It applies only when the base check
 * passes and the configuration is a GradleRunConfiguration. It adds profiler Java parameters only
 * after doProcessGradleTasks has stored what to profile on the configuration. On attach it hands
 * the process handler to doAttachToGradleProcess with a factory that builds an
 * AsyncProfilerProcess from the communicator and a start time. The parameter step has to come
 * before attach, because attach reads the user data that step leaves.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.ProcessHandler
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.intellij.profiler.ultimate.async.AgentConfiguration
import com.intellij.profiler.ultimate.async.AsyncProfilerConfigurationExtensionBase
import com.intellij.profiler.ultimate.async.AsyncProfilerProcess
import com.intellij.profiler.ultimate.async.configurations.AsyncProfilerConfigurationStateBase
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration

private class AsyncProfilerGradleConfigurationExtension : AsyncProfilerConfigurationExtensionBase() {
  override fun isApplicableFor(configuration: RunConfigurationBase<*>): Boolean {
    return super.isApplicableFor(configuration) &&
           configuration is GradleRunConfiguration
  }

  override fun <T : RunConfigurationBase<*>> doUpdateJavaParameters(
    configuration: T,
    settings: AsyncProfilerConfigurationStateBase,
    params: JavaParameters,
  ) {
    // doProcessGradleTasks returns false only when JVM task data exists but no configured task
    // matches, and then the Java parameters stay unchanged.
    if (configuration !is GradleRunConfiguration || !doProcessGradleTasks(configuration)) return
    super.doUpdateJavaParameters(configuration, settings, params)
  }

  override fun attachToProcess(
    profilerConfigurationState: ProfilerConfigurationState,
    profilerParameters: AgentConfiguration,
    runConfiguration: RunConfigurationBase<*>,
    handler: ProcessHandler,
  ) {
    // The start time is the target task's start event time, or the attach time when there was no
    // Java task data.
    doAttachToGradleProcess(runConfiguration, handler) { communicator, startTime ->
      AsyncProfilerProcess(
        runConfiguration.project,
        communicator,
        profilerConfigurationState,
        profilerParameters,
        startTime
      )
    }
  }
}
