// Stand-in for the host IDE's API: the artifacts of a project while they are imported.
package com.intellij.packaging.artifacts;

import com.intellij.openapi.roots.ProjectModelExternalSource;
import com.intellij.packaging.elements.CompositePackagingElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ModifiableArtifactModel {
  private final List<ModifiableArtifact> artifacts = new ArrayList<>();

  public ModifiableArtifact addArtifact(String name, ArtifactType type, CompositePackagingElement<?> rootElement,
                                        ProjectModelExternalSource externalSource) {
    // The externalSource argument is ignored in this stub, while the IDE records it as the
    // artifact's external source.
    ModifiableArtifact artifact = new ModifiableArtifact(name, type, rootElement);
    artifacts.add(artifact);
    return artifact;
  }

  public Artifact findArtifact(String name) {
    for (Artifact artifact : artifacts) {
      if (artifact.getName().equals(name)) {
        return artifact;
      }
    }
    return null;
  }

  public ModifiableArtifact getOrCreateModifiableArtifact(Artifact artifact) {
    // This stub casts the artifact to a modifiable one it already is, while the IDE hands back a
    // modifiable copy that takes effect only when the model is committed.
    return (ModifiableArtifact)artifact;
  }

  public void removeArtifact(Artifact artifact) {
    artifacts.remove(artifact);
  }

  public Collection<? extends Artifact> getArtifactsByType(ArtifactType type) {
    List<Artifact> result = new ArrayList<>();
    for (Artifact artifact : artifacts) {
      if (artifact.getArtifactType().equals(type)) {
        result.add(artifact);
      }
    }
    return result;
  }

  public List<? extends Artifact> getArtifacts() {
    return artifacts;
  }
}
