// Stand-in for the host IDE's API: the application-server descriptors of each facet type.
package com.intellij.javaee.facet;

import com.intellij.facet.FacetTypeId;
import com.intellij.javaee.appServerIntegrations.AppServerDescriptorsMetaDataProvider;

import java.util.HashMap;
import java.util.Map;

public class DescriptorMetaDataRegistry {
  private static final DescriptorMetaDataRegistry INSTANCE = new DescriptorMetaDataRegistry();

  private final Map<FacetTypeId<?>, AppServerDescriptorsMetaDataProvider> providers = new HashMap<>();

  public static DescriptorMetaDataRegistry getInstance() {
    return INSTANCE;
  }

  public synchronized AppServerDescriptorsMetaDataProvider getProvider(FacetTypeId<?> typeId) {
    return providers.computeIfAbsent(typeId, id -> new AppServerDescriptorsMetaDataProvider());
  }
}
