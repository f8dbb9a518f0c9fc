// Stand-in for the host IDE's API: hands what task runs of external build systems report to the listeners of
// each task.
package com.intellij.openapi.externalSystem.service.notification;

import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExternalSystemProgressNotificationManager {
  private static final ExternalSystemProgressNotificationManager INSTANCE = new ExternalSystemProgressNotificationManager();
  private final Map<ExternalSystemTaskNotificationListener, ExternalSystemTaskId> listeners = new ConcurrentHashMap<>();

  public static ExternalSystemProgressNotificationManager getInstance() {
    return INSTANCE;
  }

  public void addNotificationListener(ExternalSystemTaskId taskId, ExternalSystemTaskNotificationListener listener) {
    listeners.put(listener, taskId);
  }

  public void removeNotificationListener(ExternalSystemTaskNotificationListener listener) {
    listeners.remove(listener);
  }

  /** What a task run reports: each listener of that task gets it. */
  public void onStatusChange(ExternalSystemTaskNotificationEvent event) {
    listeners.forEach((listener, taskId) -> {
      if (taskId == event.getId()) {
        listener.onStatusChange(event);
      }
    });
  }
}
