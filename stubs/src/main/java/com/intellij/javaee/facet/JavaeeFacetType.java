// Stand-in for the host IDE's API: a kind of Java EE facet, with the folder its jars go to in an artifact.
package com.intellij.javaee.facet;

import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;

public abstract class JavaeeFacetType<F extends JavaeeFacet, C extends JavaeeFacetConfiguration> extends FacetType<F, C> {
  private final String defaultUriForJar;

  protected JavaeeFacetType(FacetTypeId<F> id, String defaultFacetName, String defaultUriForJar) {
    super(id, defaultFacetName);
    this.defaultUriForJar = defaultUriForJar;
  }

  public String getDefaultUriForJar() {
    return defaultUriForJar;
  }
}
