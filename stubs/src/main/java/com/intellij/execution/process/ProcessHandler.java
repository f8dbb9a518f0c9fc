// Stand-in for the host IDE's API: the handler of a started process, which tells its listeners when it ends.
package com.intellij.execution.process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProcessHandler {
  private final List<ProcessAdapter> listeners = new CopyOnWriteArrayList<>();

  public void addProcessListener(ProcessAdapter listener) {
    listeners.add(listener);
  }

  public void notifyProcessTerminated(int exitCode) {
    for (ProcessAdapter listener : listeners) {
      listener.processTerminated(new ProcessEvent());
    }
  }
}
