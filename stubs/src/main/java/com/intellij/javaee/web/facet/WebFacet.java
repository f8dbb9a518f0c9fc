// Stand-in for the host IDE's API: the web facet, with its web roots.
package com.intellij.javaee.web.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.javaee.web.WebRoot;
import com.intellij.openapi.module.Module;

import java.util.ArrayList;
import java.util.List;

public class WebFacet extends JavaeeFacet {
  public static final FacetTypeId<WebFacet> ID = new FacetTypeId<>("web");

  private final List<WebRoot> webRoots = new ArrayList<>();
  private String[] webSourceRoots = new String[0];

  public WebFacet(Module module, String name) {
    super(WebFacetType.getInstance(), module, name);
  }

  public void removeAllWebRoots() {
    webRoots.clear();
  }

  public void addWebRootNoFire(String directoryUrl, String relativePath) {
    webRoots.add(new WebRoot(directoryUrl, relativePath));
  }

  public List<WebRoot> getWebRoots() {
    return webRoots;
  }

  public String[] getWebSourceRoots() {
    return webSourceRoots;
  }

  public void setWebSourceRoots(String[] urls) {
    webSourceRoots = urls;
  }
}
