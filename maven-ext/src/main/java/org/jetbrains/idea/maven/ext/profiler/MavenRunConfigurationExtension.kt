package org.jetbrains.idea.maven.ext.profiler

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.ProcessHandler
import com.intellij.profiler.api.ProfilerProcess
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension
import com.intellij.profiler.ultimate.NewProcessStartedFromMavenCommunicator
import com.intellij.profiler.ultimate.ProfilerProcessCommunicator
import org.jetbrains.idea.maven.execution.MavenRunConfiguration
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsManager
import java.io.File

/**
 * Gives the agent arguments to the JVM that runs the profiled goal: Maven's own JVM, or the one JVM the goal's
 * plug-in forks. Goals that can't be profiled leave the parameters untouched.
 */
fun doUpdateJavaParameters(configuration: MavenRunConfiguration, params: JavaParameters, agentArgs: () -> List<String>) {
  val goal = MavenProfileableGoal.fromList(configuration.runnerParameters.goals) ?: return
  val analyzer = findMavenProject(configuration)?.let { goal.getPluginAnalyzer(it) }
  val forkCount = analyzer?.forkCount() ?: 1
  val strategy = when {
    goal == ExecJava || forkCount == 0 -> ParametersUpdateStrategy.SameVm
    forkCount > 1 -> ParametersUpdateStrategy.ManyForks
    // Without the project's pom there is no value of the property to keep, so the agent arguments replace it.
    else -> ParametersUpdateStrategy.SingleFork(goal.propertyName, analyzer == null, analyzer)
  }
  // Built before the parameters change, since the JFR arguments read them.
  strategy.doUpdate(params, agentArgs())
}

private fun findMavenProject(configuration: MavenRunConfiguration): MavenProject? {
  val workingDir = File(configuration.runnerParameters.workingDirPath).canonicalFile
  return MavenProjectsManager.getInstance(configuration.project).projectsTree.projects.find {
    File(it.directory).canonicalFile == workingDir
  }
}

/**
 * Starts the profiler process for a Maven run of a goal that can be profiled, at once: the agent is in the
 * parameters of the JVM from its start.
 */
fun doAttachToMavenProcess(
  extension: JavaProfilerConfigurationExtension<*>,
  handler: ProcessHandler,
  runConfiguration: RunConfigurationBase<*>,
  profilerProcessFactory: (ProfilerProcessCommunicator, Long) -> ProfilerProcess<*>,
) {
  if (runConfiguration !is MavenRunConfiguration || MavenProfileableGoal.fromList(runConfiguration.runnerParameters.goals) == null) return
  extension.openToolWindowAndReportStart(
    profilerProcessFactory(NewProcessStartedFromMavenCommunicator(handler), System.currentTimeMillis()),
    runConfiguration
  )
}

/**
 * Sets the property on Maven's command line to the agent arguments, followed by the value the command line gives
 * it already unless [replaceExistingValue].
 */
fun doUpdatePropertyValues(list: ParametersList, propertyName: String, agentArgs: List<String>, replaceExistingValue: Boolean) {
  val prefix = "-D$propertyName="
  val existingValue = list.list.firstOrNull { it.startsWith(prefix) }?.substring(prefix.length)
  val values = if (replaceExistingValue || existingValue.isNullOrBlank()) agentArgs else agentArgs + existingValue
  list.replaceOrAppend(prefix, prefix + values.joinToString(" "))
}
