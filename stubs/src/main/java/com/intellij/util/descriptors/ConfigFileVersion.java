// Stand-in for the host IDE's API: a version of a descriptor file, with the text a new file of it starts with.
package com.intellij.util.descriptors;

public class ConfigFileVersion {
  private final String name;
  private final String templateText;

  public ConfigFileVersion(String name, String templateText) {
    this.name = name;
    this.templateText = templateText;
  }

  public String getName() {
    return name;
  }

  public String getTemplateText() {
    return templateText;
  }
}
