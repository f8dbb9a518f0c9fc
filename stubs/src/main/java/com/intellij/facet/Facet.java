// Stand-in for the host IDE's API: a facet, a framework's settings attached to a module.
package com.intellij.facet;

import com.intellij.openapi.module.Module;

public abstract class Facet {
  private final FacetType<?, ?> type;
  private final Module module;
  private final String name;

  protected Facet(FacetType<?, ?> type, Module module, String name) {
    this.type = type;
    this.module = module;
    this.name = name;
  }

  public FacetTypeId<?> getTypeId() {
    return type.getId();
  }

  public Module getModule() {
    return module;
  }

  public String getName() {
    return name;
  }
}
