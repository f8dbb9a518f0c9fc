// Stand-in for the host IDE's API: the key of a facet type.
package com.intellij.facet;

public class FacetTypeId<F extends Facet> {
  private final String id;

  public FacetTypeId(String id) {
    this.id = id;
  }

  public String toString() {
    return id;
  }
}
