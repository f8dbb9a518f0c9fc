// Stand-in for the host IDE's Maven plug-in: the <dependencies> of a pom.xml.
package org.jetbrains.idea.maven.dom.model;

import java.util.List;

public interface MavenDomDependencies {
  List<MavenDomDependency> getDependencies();
}
