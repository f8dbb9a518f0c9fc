// Stand-in for the host IDE's API: the WAR artifact kinds.
package com.intellij.javaee.web.artifact;

import com.intellij.javaee.ui.packaging.WebApplicationArtifactType;
import com.intellij.packaging.artifacts.ArtifactType;

public class WebArtifactUtil {
  private static final WebArtifactUtil INSTANCE = new WebArtifactUtil();

  private final ArtifactType warType = new WebApplicationArtifactType("war", "war");
  private final ArtifactType explodedWarType = new WebApplicationArtifactType("exploded-war", null);

  public static WebArtifactUtil getInstance() {
    return INSTANCE;
  }

  public ArtifactType getWarArtifactType() {
    return warType;
  }

  public ArtifactType getExplodedWarArtifactType() {
    return explodedWarType;
  }
}
