// Stand-in for the host IDE's API: the EJB facet.
package com.intellij.javaee.ejb.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.openapi.module.Module;

public class EjbFacet extends JavaeeFacet {
  public static final FacetTypeId<EjbFacet> ID = new FacetTypeId<>("ejb");

  private String[] ejbSourceRoots = new String[0];

  public EjbFacet(Module module, String name) {
    super(EjbFacetType.getInstance(), module, name);
  }

  public String[] getEjbSourceRoots() {
    return ejbSourceRoots;
  }

  public void setEjbSourceRoots(String[] urls) {
    ejbSourceRoots = urls;
  }
}
