// Stand-in for the host IDE's API: a kind of descriptor file (its id is its file name), with its versions; the last
// is the default.
package com.intellij.util.descriptors;

public class ConfigFileMetaData {
  private final String fileName;
  private final String directoryPath;
  private final ConfigFileVersion[] versions;

  public ConfigFileMetaData(String fileName, String directoryPath, ConfigFileVersion... versions) {
    this.fileName = fileName;
    this.directoryPath = directoryPath;
    this.versions = versions;
  }

  public String getId() {
    return fileName;
  }

  public String getFileName() {
    return fileName;
  }

  public String getDirectoryPath() {
    return directoryPath;
  }

  public ConfigFileVersion[] getVersions() {
    return versions;
  }

  public ConfigFileVersion getDefaultVersion() {
    return versions.length == 0 ? null : versions[versions.length - 1];
  }
}
