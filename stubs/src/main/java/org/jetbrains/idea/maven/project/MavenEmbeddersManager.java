// Stand-in for the host IDE's Maven plug-in: the embedded Maven runners handed to post-import tasks.
package org.jetbrains.idea.maven.project;

public class MavenEmbeddersManager {
}
