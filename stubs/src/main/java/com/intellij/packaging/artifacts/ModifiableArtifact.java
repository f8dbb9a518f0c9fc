// Stand-in for the host IDE's API: an artifact that may be changed.
package com.intellij.packaging.artifacts;

import com.intellij.packaging.elements.CompositePackagingElement;

public class ModifiableArtifact extends Artifact {
  public ModifiableArtifact(String name, ArtifactType artifactType, CompositePackagingElement<?> rootElement) {
    super(name, artifactType, rootElement);
  }

  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }

  public void setProperties(ArtifactPropertiesProvider provider, ArtifactProperties<?> properties) {
    this.properties.put(provider, properties);
  }
}
