// Stand-in for the host IDE's API: a Java EE facet, which has deployment descriptors.
package com.intellij.javaee.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;
import com.intellij.util.descriptors.ConfigFileContainer;

public abstract class JavaeeFacet extends Facet {
  private final ConfigFileContainer descriptorsContainer = new ConfigFileContainer();

  protected JavaeeFacet(FacetType<?, ?> type, Module module, String name) {
    super(type, module, name);
  }

  public ConfigFileContainer getDescriptorsContainer() {
    return descriptorsContainer;
  }
}
