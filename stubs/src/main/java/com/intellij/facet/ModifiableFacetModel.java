// Stand-in for the host IDE's API: the facets of a module while they are imported.
package com.intellij.facet;

import java.util.ArrayList;
import java.util.List;

public class ModifiableFacetModel {
  private final List<Facet> facets = new ArrayList<>();

  public void addFacet(Facet facet) {
    facets.add(facet);
  }

  @SuppressWarnings("unchecked")
  public <F extends Facet> F getFacetByType(FacetTypeId<F> typeId) {
    for (Facet facet : facets) {
      if (facet.getTypeId().equals(typeId)) {
        return (F)facet;
      }
    }
    return null;
  }

  public List<Facet> getAllFacets() {
    return facets;
  }
}
