// Stand-in for the host IDE's API: one task run of an external build system.
package com.intellij.openapi.externalSystem.model.task;

public interface ExternalSystemTask {
  ExternalSystemTaskId getId();
}
