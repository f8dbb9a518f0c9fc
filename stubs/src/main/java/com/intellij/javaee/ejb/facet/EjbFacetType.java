// Stand-in for the host IDE's API: the EJB facet type.
package com.intellij.javaee.ejb.facet;

import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.openapi.module.Module;

public class EjbFacetType extends JavaeeFacetType<EjbFacet, EjbFacetConfiguration> {
  private static final EjbFacetType INSTANCE = new EjbFacetType();

  private EjbFacetType() {
    super(EjbFacet.ID, "EJB", "/");
  }

  public static EjbFacetType getInstance() {
    return INSTANCE;
  }

  public EjbFacet createFacet(Module module, String name) {
    return new EjbFacet(module, name);
  }
}
