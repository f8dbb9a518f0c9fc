// Stand-in for the host IDE's API: a kind of extra artifact settings, registered as an extension.
package com.intellij.packaging.artifacts;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class ArtifactPropertiesProvider {
  public static final ExtensionPointName<ArtifactPropertiesProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.packaging.artifactPropertiesProvider");

  protected ArtifactPropertiesProvider(String id) {
  }
}
