// Stand-in for the host IDE's API: a reference to an artifact by name.
package com.intellij.packaging.artifacts;

public class ArtifactPointer {
  private final String artifactName;

  public ArtifactPointer(String artifactName) {
    this.artifactName = artifactName;
  }

  public String getArtifactName() {
    return artifactName;
  }
}
