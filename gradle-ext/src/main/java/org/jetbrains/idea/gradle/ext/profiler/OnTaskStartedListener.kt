/*
 * Narrows external-system task notifications to build start events whose message equals the target
 * task string. Each such event goes to the subclass's onTaskStarted, and every other event is
 * ignored.
 */
package org.jetbrains.idea.gradle.ext.profiler

import com.intellij.build.events.StartEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent

internal abstract class OnTaskStartedListener(val targetTask: String) : ExternalSystemTaskNotificationListener {
  override fun onStatusChange(event: ExternalSystemTaskNotificationEvent) {
    if (event !is ExternalSystemBuildEvent) return
    val startEvent = event.buildEvent as? StartEvent ?: return
    if (startEvent.message == targetTask) {
      onTaskStarted(startEvent)
    }
  }

  abstract fun onTaskStarted(startEvent: StartEvent)
}
