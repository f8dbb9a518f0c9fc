// Stand-in for the host IDE's Maven plug-in: what changed in a Maven project since the last import.
package org.jetbrains.idea.maven.project;

public class MavenProjectChanges {
  public static final MavenProjectChanges ALL = new MavenProjectChanges();
}
