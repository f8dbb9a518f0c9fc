// Stand-in for the host IDE's API: makes references to artifacts.
package com.intellij.packaging.artifacts;

import com.intellij.openapi.project.Project;

public class ArtifactPointerManager {
  private static final ArtifactPointerManager INSTANCE = new ArtifactPointerManager();

  public static ArtifactPointerManager getInstance(Project project) {
    return INSTANCE;
  }

  public ArtifactPointer createPointer(String artifactName) {
    return new ArtifactPointer(artifactName);
  }
}
