// Stand-in for the host IDE's Maven plug-in: an <exclusion> of a dependency.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.GenericDomValue;

public interface MavenDomExclusion {
  GenericDomValue<String> getGroupId();

  GenericDomValue<String> getArtifactId();
}
