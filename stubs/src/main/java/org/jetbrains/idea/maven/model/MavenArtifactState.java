// Stand-in for the host IDE's Maven plug-in: how a node of a dependency tree was resolved: added, left out for a
// conflict with a nearer version, a duplicate of a nearer node of the same version, a cycle, or excluded.
package org.jetbrains.idea.maven.model;

public enum MavenArtifactState {
  ADDED, CONFLICT, DUPLICATE, CYCLE, EXCLUDED
}
