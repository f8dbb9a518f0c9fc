// Stand-in for the host IDE's Maven plug-in: a <dependency> of a pom.xml.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.GenericDomValue;

public interface MavenDomDependency {
  GenericDomValue<String> getArtifactId();

  MavenDomExclusions getExclusions();
}
