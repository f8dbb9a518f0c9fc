// Stand-in for the host IDE's API: holds the descriptors of a facet.
package com.intellij.util.descriptors;

public class ConfigFileContainer {
  private final ConfigFileInfoSet configuration = new ConfigFileInfoSet();

  public ConfigFileInfoSet getConfiguration() {
    return configuration;
  }
}
