// Stand-in for the host IDE's API: the descriptor kinds that each application server adds to a facet type; the
// stand-in has no application servers, so there are none.
package com.intellij.javaee.appServerIntegrations;

import com.intellij.util.descriptors.ConfigFileMetaData;

import java.util.Collection;
import java.util.List;

public class AppServerDescriptorsMetaDataProvider {
  public Collection<ConfigFileMetaData> getMetaData(AppServerIntegration integration) {
    return List.of();
  }
}
