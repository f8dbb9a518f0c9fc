// Stand-in for the host IDE's Maven plug-in: a build plug-in of a Maven project, with its configuration.
package org.jetbrains.idea.maven.model;

import org.jdom.Element;

public class MavenPlugin {
  private final String groupId;
  private final String artifactId;
  private final String version;
  private final Element configurationElement;

  public MavenPlugin(String groupId, String artifactId, String version, Element configurationElement) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.configurationElement = configurationElement;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  /** The <configuration> element, or null. */
  public Element getConfigurationElement() {
    return configurationElement;
  }
}
