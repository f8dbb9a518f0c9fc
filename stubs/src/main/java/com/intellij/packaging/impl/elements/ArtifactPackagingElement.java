// Stand-in for the host IDE's API: the output of another artifact, referred to by name.
package com.intellij.packaging.impl.elements;

import com.intellij.openapi.project.Project;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactPointer;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementResolvingContext;

public class ArtifactPackagingElement extends PackagingElement<Object> {
  private final ArtifactPointer pointer;

  /**
   * The project is ignored in this stub, while the IDE's element keeps it.
   */
  public ArtifactPackagingElement(Project project, ArtifactPointer pointer) {
    this.pointer = pointer;
  }

  public Artifact findArtifact(PackagingElementResolvingContext context) {
    return context.getArtifactModel().findArtifact(pointer.getArtifactName());
  }

  public String toString() {
    return "artifact " + pointer.getArtifactName();
  }
}
