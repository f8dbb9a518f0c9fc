// Stand-in for the host IDE's API: the descriptor URLs of a facet, one for each kind.
package com.intellij.util.descriptors;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigFileInfoSet {
  private final Map<ConfigFileMetaData, ConfigFile> files = new LinkedHashMap<>();

  public void replaceConfigFile(ConfigFileMetaData metaData, String url) {
    files.put(metaData, new ConfigFile(metaData, url));
  }

  public ConfigFile getConfigFile(ConfigFileMetaData metaData) {
    return files.get(metaData);
  }

  public Collection<ConfigFile> getConfigFiles() {
    return files.values();
  }
}
