// Stand-in for the host IDE's Maven plug-in: the import settings.
package org.jetbrains.idea.maven.project;

public class MavenImportingSettings {
  private boolean useMavenOutput = true;

  /** Whether artifacts are written where Maven writes its own output. */
  public boolean isUseMavenOutput() {
    return useMavenOutput;
  }

  public void setUseMavenOutput(boolean useMavenOutput) {
    this.useMavenOutput = useMavenOutput;
  }
}
