// Stand-in for the host IDE's API: the kinds of web application artifacts.
package com.intellij.javaee.ui.packaging;

import com.intellij.packaging.artifacts.ArtifactType;

public class WebApplicationArtifactType extends ArtifactType {
  public WebApplicationArtifactType(String id, String archiveExtension) {
    super(id, archiveExtension);
  }
}
