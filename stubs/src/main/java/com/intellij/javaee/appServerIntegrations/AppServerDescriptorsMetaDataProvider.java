// Stand-in for the host IDE's API: the descriptor kinds that each application server adds to a facet type.
package com.intellij.javaee.appServerIntegrations;

import com.intellij.util.descriptors.ConfigFileMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServerDescriptorsMetaDataProvider {
  private final Map<AppServerIntegration, List<ConfigFileMetaData>> metaData = new HashMap<>();

  public void addMetaData(AppServerIntegration integration, ConfigFileMetaData data) {
    metaData.computeIfAbsent(integration, k -> new ArrayList<>()).add(data);
  }

  public Collection<ConfigFileMetaData> getMetaData(AppServerIntegration integration) {
    return metaData.getOrDefault(integration, List.of());
  }
}
