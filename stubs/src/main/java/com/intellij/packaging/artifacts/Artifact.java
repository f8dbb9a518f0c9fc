// Stand-in for the host IDE's API: an artifact, a named output layout written to an output directory.
package com.intellij.packaging.artifacts;

import com.intellij.packaging.elements.CompositePackagingElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class Artifact {
  private final String name;
  private final ArtifactType artifactType;
  private final CompositePackagingElement<?> rootElement;
  protected String outputPath;
  protected final Map<ArtifactPropertiesProvider, ArtifactProperties<?>> properties = new LinkedHashMap<>();

  public Artifact(String name, ArtifactType artifactType, CompositePackagingElement<?> rootElement) {
    this.name = name;
    this.artifactType = artifactType;
    this.rootElement = rootElement;
  }

  public String getName() {
    return name;
  }

  public ArtifactType getArtifactType() {
    return artifactType;
  }

  public CompositePackagingElement<?> getRootElement() {
    return rootElement;
  }

  public String getOutputPath() {
    return outputPath;
  }

  public ArtifactProperties<?> getProperties(ArtifactPropertiesProvider provider) {
    return properties.get(provider);
  }
}
