// Stand-in for the host IDE's Maven plug-in: the XML model of a pom.xml (DomManager makes it).
package org.jetbrains.idea.maven.dom.model;

public interface MavenDomProjectModel {
  MavenDomDependencies getDependencies();
}
