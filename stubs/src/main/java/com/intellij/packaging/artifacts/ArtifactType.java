// Stand-in for the host IDE's API: a kind of artifact. An archive kind has an archive as its root, named from the
// artifact's name.
package com.intellij.packaging.artifacts;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.packaging.elements.ArtifactRootElement;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.impl.elements.ArchivePackagingElement;

public class ArtifactType {
  private final String id;
  private final String archiveExtension;

  /** An archive kind when the extension is given, an exploded (directory) kind when it is null. */
  public ArtifactType(String id, String archiveExtension) {
    this.id = id;
    this.archiveExtension = archiveExtension;
  }

  public CompositePackagingElement<?> createRootElement(String artifactName) {
    if (archiveExtension == null) {
      return new ArtifactRootElement<>();
    }
    return new ArchivePackagingElement(StringUtil.substringBefore(artifactName, ":") + "." + archiveExtension);
  }

  public String toString() {
    return id;
  }
}
