// Stand-in for the host IDE's API: the root of an exploded artifact, its output directory.
package com.intellij.packaging.elements;

public class ArtifactRootElement<S> extends CompositePackagingElement<S> {
  public ArtifactRootElement() {
    super("");
  }

  public String toString() {
    return "<output root>";
  }
}
