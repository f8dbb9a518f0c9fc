// Stand-in for the host IDE's API: a kind of facet, which makes its facets.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

public abstract class FacetType<F extends Facet, C extends FacetConfiguration> {
  private final FacetTypeId<F> id;
  private final String defaultFacetName;

  protected FacetType(FacetTypeId<F> id, String defaultFacetName) {
    this.id = id;
    this.defaultFacetName = defaultFacetName;
  }

  public FacetTypeId<F> getId() {
    return id;
  }

  public String getDefaultFacetName() {
    return defaultFacetName;
  }

  public abstract F createFacet(Module module, String name);
}
