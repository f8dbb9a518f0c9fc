// Stand-in for the host IDE's Maven plug-in: the progress of a Maven task, which the user may cancel.
package org.jetbrains.idea.maven.utils;

public class MavenProgressIndicator {
  private volatile boolean canceled;

  public void setText(String text) {
  }

  public void setText2(String text) {
  }

  public void setFraction(double fraction) {
  }

  public void cancel() {
    canceled = true;
  }

  public boolean isCanceled() {
    return canceled;
  }
}
