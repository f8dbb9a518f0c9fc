// Stand-in for the host IDE's API: reaches the JVM that a Maven run starts.
package com.intellij.profiler.ultimate;

import com.intellij.execution.process.ProcessHandler;

public class NewProcessStartedFromMavenCommunicator implements ProfilerProcessCommunicator {
  private final ProcessHandler handler;

  public NewProcessStartedFromMavenCommunicator(ProcessHandler handler) {
    this.handler = handler;
  }
}
