// Stand-in for the host IDE's API: the kind of the elements that refer to other artifacts.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.PackagingElementType;

public class ArtifactElementType {
  public static final PackagingElementType<ArtifactPackagingElement> ARTIFACT_ELEMENT_TYPE =
    new PackagingElementType<>(ArtifactPackagingElement.class);
}
