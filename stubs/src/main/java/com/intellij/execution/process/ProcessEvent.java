// Stand-in for the host IDE's API: an event of a process's life.
package com.intellij.execution.process;

public class ProcessEvent {
  private final ProcessHandler processHandler;
  private final int exitCode;

  public ProcessEvent(ProcessHandler processHandler, int exitCode) {
    this.processHandler = processHandler;
    this.exitCode = exitCode;
  }

  public ProcessHandler getProcessHandler() {
    return processHandler;
  }

  public int getExitCode() {
    return exitCode;
  }
}
