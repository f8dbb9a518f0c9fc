/*
 * Chooses which Gradle task of a run configuration the profiler waits for, and starts profiling
 * when that task begins. doProcessGradleTasks runs first and stores on the configuration's user
 * data either the matched task's fully qualified name under targetTaskFqnKey or the
 * noJavaTaskDataInfo flag. doAttachToGradleProcess later reads and clears whichever value is set.
 * It then starts the profiler process at once, or registers a listener that starts it on the
 * task's start event.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.build.events.StartEvent
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemProcessHandler
import com.intellij.openapi.externalSystem.service.notification.ExternalSystemProgressNotificationManager
import com.intellij.openapi.util.Key
import com.intellij.profiler.api.ProfilerProcess
import com.intellij.profiler.ultimate.JavaProfilerConfigurationExtension
import com.intellij.profiler.ultimate.NewProcessStartedFromGradleCommunicator
import com.intellij.profiler.ultimate.async.StartedFromExternalSystemProcess
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration
import org.jetbrains.plugins.gradle.util.getGradleTasks

val targetTaskFqnKey: Key<String> = Key.create("profiler.gradle.configuration.target.task.name")

val noJavaTaskDataInfo: Key<Boolean> = Key.create("profiler.gradle.configuration.no.java.task.data.info")

/**
 * Returns false only when JVM task data exists but no configured task name matches a test or JVM
 * task. Without JVM data it still returns true, so profiling can start without waiting for a task.
 */
fun doProcessGradleTasks(runConfiguration: GradleRunConfiguration): Boolean {
  if (javaTaskDataAvailable(runConfiguration)) {
    val targetTask = findTargetTask(runConfiguration) ?: return false
    runConfiguration.putUserData(targetTaskFqnKey, targetTask)
  }
  else {
    runConfiguration.putUserData(noJavaTaskDataInfo, true)
  }
  return true
}

private fun javaTaskDataAvailable(runConfiguration: GradleRunConfiguration): Boolean {
  val gradleProjectPath = runConfiguration.settings.externalProjectPath

  val project = runConfiguration.project
  val allKnownTasks = getGradleTasks(project).get(gradleProjectPath) ?: return false

  // Only tasks recorded for this configuration's external project path count, and a path with no
  // entry gives false.
  return allKnownTasks.values().any { it.isJvm }
}

private fun findTargetTask(runConfiguration: GradleRunConfiguration): String? {
  val gradleProjectPath = runConfiguration.settings.externalProjectPath
  val project = runConfiguration.project
  val allKnownTasks = getGradleTasks(project).get(gradleProjectPath) ?: return null
  val fqnTasks = allKnownTasks.values().map {
    it.fqnTaskName to it
  }
  val suitableTasks = fqnTasks.filter {
    it.second.isTest || it.second.isJvm
  }

  // For each configured task name, take the first suitable task whose fully qualified name ends with it
  val candidates = runConfiguration.settings.taskNames
  val suitableCandidates = candidates.mapNotNull { name ->
    suitableTasks.firstOrNull {
      // This is a suffix match, so "test" matches both ":app:test" and ":lib:test". The first of
      // them in the map's value order wins.
      it.first.endsWith(name)
    }?.first
  }

  // Candidates keep the order of taskNames, so the earliest configured name with a match decides.
  // For example, taskNames ["build", "test"] where only "test" has a suitable match gives that
  // test task's name.
  return suitableCandidates.firstOrNull()
}

internal fun <T> JavaProfilerConfigurationExtension<T>.doAttachToGradleProcess(
  runConfiguration: RunConfigurationBase<*>,
  handler: ProcessHandler,
  profilerProcessFactory: (NewProcessStartedFromGradleCommunicator, Long) -> ProfilerProcess<StartedFromExternalSystemProcess>,
) {
  if (handler !is ExternalSystemProcessHandler || runConfiguration !is GradleRunConfiguration) {
    return
  }

  if (runConfiguration.getUserData(noJavaTaskDataInfo) == true) {
    // Clearing the flag first means a later attach on the same configuration takes the target-task
    // path unless doProcessGradleTasks sets the flag again.
    runConfiguration.putUserData(noJavaTaskDataInfo, null)
    // Without task data there is no start event to wait for, so the profiler process is created
    // right away with the current time.
    openToolWindowAndReportStart(
      profilerProcessFactory(NewProcessStartedFromGradleCommunicator(handler), System.currentTimeMillis()),
      runConfiguration
    )
    return
  }

  // With no stored target there is nothing to profile. The key is cleared so each stored name
  // serves one attach.
  val targetTask = runConfiguration.getUserData(targetTaskFqnKey) ?: return
  runConfiguration.putUserData(targetTaskFqnKey, null)
  onTaskStarted(handler, targetTask) { startEvent ->
    openToolWindowAndReportStart(
      profilerProcessFactory(NewProcessStartedFromGradleCommunicator(handler), startEvent.eventTime),
      runConfiguration
    )
  }
}

private fun onTaskStarted(handler: ExternalSystemProcessHandler,
                          targetTask: String,
                          onTaskStartedCallback: (StartEvent) -> Unit) {
  // Without a task on the handler there is no task id to listen on, so the callback never fires.
  val task = handler.task ?: return
  val notificationManager = ExternalSystemProgressNotificationManager.getInstance()

  val taskListener =
    object : OnTaskStartedListener(targetTask) {
      override fun onTaskStarted(startEvent: StartEvent) {
        onTaskStartedCallback(startEvent)
        // The listener removes itself after its first match, so a repeated start event for the
        // same task name does not run the callback again.
        notificationManager.removeNotificationListener(this)
      }
    }

  notificationManager.addNotificationListener(task.id, taskListener)
  // If the process ends before the target task starts, this removal keeps the listener from
  // staying registered.
  handler.addProcessListener(object : ProcessAdapter() {
    override fun processTerminated(event: ProcessEvent) {
      notificationManager.removeNotificationListener(taskListener)
    }
  })
}
