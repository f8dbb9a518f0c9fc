// Stand-in for the host IDE's API: the Java EE deployment descriptor kinds.
package com.intellij.javaee;

import com.intellij.util.descriptors.ConfigFileMetaData;
import com.intellij.util.descriptors.ConfigFileVersion;

public class DeploymentDescriptorsConstants {
  public static final ConfigFileMetaData APPLICATION_XML_META_DATA = new ConfigFileMetaData(
    "application.xml", "META-INF",
    applicationVersion("1.4", "http://java.sun.com/xml/ns/j2ee"),
    applicationVersion("5", "http://java.sun.com/xml/ns/javaee"),
    applicationVersion("6", "http://java.sun.com/xml/ns/javaee"),
    applicationVersion("7", "http://xmlns.jcp.org/xml/ns/javaee"),
    applicationVersion("8", "http://xmlns.jcp.org/xml/ns/javaee"));

  /**
   * Here web.xml is given no versions and so no templates for new files, unlike the IDE's, where
   * the web.xml kind lists its versions.
   */
  public static final ConfigFileMetaData WEB_XML_META_DATA = new ConfigFileMetaData("web.xml", "WEB-INF");

  private static ConfigFileVersion applicationVersion(String version, String namespace) {
    return new ConfigFileVersion(version, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application xmlns=\"" + namespace +
                                          "\" version=\"" + version + "\">\n</application>\n");
  }
}
