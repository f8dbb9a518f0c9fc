// Stand-in for the host IDE's API: reaches the JVM that a Gradle task run starts.
package com.intellij.profiler.ultimate;

import com.intellij.openapi.externalSystem.service.execution.ExternalSystemProcessHandler;

public class NewProcessStartedFromGradleCommunicator implements ProfilerProcessCommunicator {
  private final ExternalSystemProcessHandler handler;

  public NewProcessStartedFromGradleCommunicator(ExternalSystemProcessHandler handler) {
    this.handler = handler;
  }
}
