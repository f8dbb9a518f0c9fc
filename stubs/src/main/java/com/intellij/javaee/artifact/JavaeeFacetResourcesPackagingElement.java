// Stand-in for the host IDE's API: the descriptors and resources of a Java EE facet, in an artifact.
package com.intellij.javaee.artifact;

import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.packaging.elements.PackagingElement;

public class JavaeeFacetResourcesPackagingElement extends PackagingElement<Object> {
  private final String text;

  public JavaeeFacetResourcesPackagingElement(JavaeeFacet facet) {
    text = "resources of facet " + facet.getName() + " (" + facet.getModule().getName() + ")";
  }

  public String toString() {
    return text;
  }
}
