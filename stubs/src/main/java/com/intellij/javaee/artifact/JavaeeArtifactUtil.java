// Stand-in for the host IDE's API: the EAR and EJB artifact kinds, and the element for a facet's descriptors.
package com.intellij.javaee.artifact;

import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.elements.PackagingElement;

public class JavaeeArtifactUtil {
  private static final JavaeeArtifactUtil INSTANCE = new JavaeeArtifactUtil();

  private final ArtifactType earType = new ArtifactType("ear", "ear");
  private final ArtifactType explodedEarType = new ArtifactType("exploded-ear", null);
  private final ArtifactType ejbJarType = new ArtifactType("ejb-jar", "jar");
  private final ArtifactType explodedEjbType = new ArtifactType("exploded-ejb", null);

  public static JavaeeArtifactUtil getInstance() {
    return INSTANCE;
  }

  public ArtifactType getEarArtifactType() {
    return earType;
  }

  public ArtifactType getExplodedEarArtifactType() {
    return explodedEarType;
  }

  public ArtifactType getEjbJarArtifactType() {
    return ejbJarType;
  }

  public ArtifactType getExplodedEjbArtifactType() {
    return explodedEjbType;
  }

  public PackagingElement<?> createFacetResourcesElement(JavaeeFacet facet) {
    return new JavaeeFacetResourcesPackagingElement(facet);
  }
}
