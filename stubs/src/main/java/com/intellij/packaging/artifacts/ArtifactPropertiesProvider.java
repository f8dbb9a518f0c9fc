// Stand-in for the host IDE's API: a kind of extra artifact settings, registered as an extension.
package com.intellij.packaging.artifacts;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class ArtifactPropertiesProvider {
  public static final ExtensionPointName<ArtifactPropertiesProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.packaging.artifactPropertiesProvider");

  private final String id;

  protected ArtifactPropertiesProvider(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public boolean isAvailableFor(ArtifactType type) {
    return true;
  }

  public abstract ArtifactProperties<?> createProperties(ArtifactType artifactType);
}
