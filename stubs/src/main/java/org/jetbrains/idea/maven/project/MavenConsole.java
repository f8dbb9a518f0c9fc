// Stand-in for the host IDE's Maven plug-in: the console handed to post-import tasks.
package org.jetbrains.idea.maven.project;

public class MavenConsole {
}
