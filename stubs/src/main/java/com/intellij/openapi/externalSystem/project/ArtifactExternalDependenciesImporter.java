// Stand-in for the host IDE's API: the manifest settings that an import gives each artifact.
package com.intellij.openapi.externalSystem.project;

import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.elements.PackagingElementResolvingContext;
import com.intellij.packaging.ui.ManifestFileConfiguration;

import java.util.HashMap;
import java.util.Map;

public class ArtifactExternalDependenciesImporter {
  private final Map<String, ManifestFileConfiguration> manifests = new HashMap<>();

  public ManifestFileConfiguration getManifestFile(Artifact artifact, PackagingElementResolvingContext context) {
    return manifests.computeIfAbsent(artifact.getName(), name -> new ManifestFileConfiguration());
  }

  /** The manifest settings of the named artifact, or null if the import gave it none. */
  public ManifestFileConfiguration findManifestFile(String artifactName) {
    return manifests.get(artifactName);
  }
}
