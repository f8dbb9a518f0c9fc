// Stand-in for the host IDE's API: the artifacts of a project while they are imported, with what their elements
// refer to.
package com.intellij.openapi.externalSystem.project;

import com.intellij.packaging.artifacts.ModifiableArtifactModel;
import com.intellij.packaging.elements.PackagingElementResolvingContext;

public class PackagingModifiableModel {
  private final ModifiableArtifactModel artifactModel;
  private final PackagingElementResolvingContext context;
  private final ArtifactExternalDependenciesImporter dependenciesImporter = new ArtifactExternalDependenciesImporter();

  public PackagingModifiableModel(ModifiableArtifactModel artifactModel, PackagingElementResolvingContext context) {
    this.artifactModel = artifactModel;
    this.context = context;
  }

  public ModifiableArtifactModel getModifiableArtifactModel() {
    return artifactModel;
  }

  public PackagingElementResolvingContext getPackagingElementResolvingContext() {
    return context;
  }

  public ArtifactExternalDependenciesImporter getArtifactExternalDependenciesImporter() {
    return dependenciesImporter;
  }
}
