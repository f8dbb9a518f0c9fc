// Stand-in for the host IDE's API: told how an external-system task ended.
package com.intellij.openapi.externalSystem.task;

public interface TaskCallback {
  void onSuccess();

  void onFailure();
}
