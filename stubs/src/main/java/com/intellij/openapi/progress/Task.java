// Stand-in for the host IDE's API: a task with progress. There is no progress window here: a queued task runs at
// once on the calling thread with a fresh indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  public abstract void run(ProgressIndicator indicator);

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption backgroundOption) {
    }

    public void queue() {
      run(new ProgressIndicator());
    }
  }
}
