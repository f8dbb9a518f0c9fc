// Stand-in for the host IDE's API: the EAR facet type.
package com.intellij.javaee.application.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.appServerIntegrations.AppServerDescriptorsMetaDataProvider;
import com.intellij.javaee.facet.DescriptorMetaDataRegistry;
import com.intellij.javaee.facet.JavaeeFacetType;
import com.intellij.openapi.module.Module;

public class JavaeeApplicationFacetType extends JavaeeFacetType<JavaeeApplicationFacet, JavaeeApplicationFacetConfiguration> {
  private static final JavaeeApplicationFacetType INSTANCE = new JavaeeApplicationFacetType();

  private JavaeeApplicationFacetType() {
    super(new FacetTypeId<>("javaeeApplication"), "javaEEApplication", "/");
  }

  public static JavaeeApplicationFacetType getInstance() {
    return INSTANCE;
  }

  public AppServerDescriptorsMetaDataProvider getDescriptorsMetaDataProvider() {
    return DescriptorMetaDataRegistry.getInstance().getProvider(getId());
  }

  public JavaeeApplicationFacet createFacet(Module module, String name) {
    return new JavaeeApplicationFacet(module, name);
  }
}
