// Stand-in for the host IDE's API: the application-server descriptors of each facet type.
package com.intellij.javaee.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.appServerIntegrations.AppServerDescriptorsMetaDataProvider;

public class DescriptorMetaDataRegistry {
  private static final DescriptorMetaDataRegistry INSTANCE = new DescriptorMetaDataRegistry();

  public static DescriptorMetaDataRegistry getInstance() {
    return INSTANCE;
  }

  public AppServerDescriptorsMetaDataProvider getProvider(FacetTypeId<?> typeId) {
    return new AppServerDescriptorsMetaDataProvider();
  }
}
