// Stand-in for the host IDE's API: the web facet type.
package com.intellij.javaee.web.facet;

import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.openapi.module.Module;

public class WebFacetType extends JavaeeFacetType<WebFacet, WebFacetConfiguration> {
  private static final WebFacetType INSTANCE = new WebFacetType();

  private WebFacetType() {
    super(WebFacet.ID, "Web", "WEB-INF/lib");
  }

  public static WebFacetType getInstance() {
    return INSTANCE;
  }

  public String getDefaultUriForDirectory() {
    return "WEB-INF/classes";
  }

  public WebFacet createFacet(Module module, String name) {
    return new WebFacet(module, name);
  }
}
