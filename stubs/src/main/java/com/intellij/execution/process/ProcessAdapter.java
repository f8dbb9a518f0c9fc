// Stand-in for the host IDE's API: a listener of a process's life.
package com.intellij.execution.process;

public abstract class ProcessAdapter {
  public void processTerminated(ProcessEvent event) {
  }
}
