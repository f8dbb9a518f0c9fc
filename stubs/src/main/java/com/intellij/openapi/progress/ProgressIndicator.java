// Stand-in for the host IDE's API: the progress of a running task, which can be cancelled.
package com.intellij.openapi.progress;

public class ProgressIndicator {
  private volatile boolean canceled;

  public void cancel() {
    canceled = true;
  }

  public void checkCanceled() {
    if (canceled) {
      throw new ProcessCanceledException();
    }
  }
}
