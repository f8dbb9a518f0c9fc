// Stand-in for the host IDE's API: the EJB deployment descriptor kind.
package com.intellij.javaee.model;

import com.intellij.util.descriptors.ConfigFileMetaData;

public class EjbRootDescriptor {
  public static final ConfigFileMetaData EJB_JAR_META_DATA = new ConfigFileMetaData("ejb-jar.xml", "META-INF");
}
