// Stand-in for the host IDE's Maven plug-in: the import settings.
package org.jetbrains.idea.maven.project;

public class MavenImportingSettings {
  /** Whether artifacts are written where Maven writes its own output; the stand-in keeps the host's default. */
  public boolean isUseMavenOutput() {
    return true;
  }
}
