// Stand-in for the host IDE's Maven plug-in: a Maven task was cancelled.
package org.jetbrains.idea.maven.utils;

public class MavenProcessCanceledException extends Exception {
  public MavenProcessCanceledException(Throwable cause) {
    super(cause);
  }
}
