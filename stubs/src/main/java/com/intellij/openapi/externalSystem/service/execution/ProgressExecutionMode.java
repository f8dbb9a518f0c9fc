// Stand-in for the host IDE's API: how an external-system task shows its progress and whether the call waits for it.
package com.intellij.openapi.externalSystem.service.execution;

public enum ProgressExecutionMode {
  NO_PROGRESS_SYNC
}
