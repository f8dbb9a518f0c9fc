// Stand-in for the host IDE's Maven plug-in: a node of a project's resolved dependency tree.
package org.jetbrains.idea.maven.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A dependency-tree node whose getDependencies returns the live list, which the resolver fills by
 * adding children.
 */
public class MavenArtifactNode {
  private final MavenArtifactNode parent;
  private final MavenArtifact artifact;
  private final MavenArtifactState state;
  private final List<MavenArtifactNode> dependencies = new ArrayList<>();

  public MavenArtifactNode(MavenArtifactNode parent, MavenArtifact artifact, MavenArtifactState state) {
    this.parent = parent;
    this.artifact = artifact;
    this.state = state;
  }

  public MavenArtifactNode getParent() {
    return parent;
  }

  public MavenArtifact getArtifact() {
    return artifact;
  }

  public MavenArtifactState getState() {
    return state;
  }

  public List<MavenArtifactNode> getDependencies() {
    return dependencies;
  }
}
