// Stand-in for the host IDE's Maven plug-in: the progress of a Maven task; there is no user here to cancel it.
package org.jetbrains.idea.maven.utils;

public class MavenProgressIndicator {
  public void setText(String text) {
  }

  public void setText2(String text) {
  }

  public void setFraction(double fraction) {
  }

  public boolean isCanceled() {
    return false;
  }
}
