// Stand-in for the host IDE's Maven plug-in: the <exclusions> of a dependency.
package org.jetbrains.idea.maven.dom.model;

public interface MavenDomExclusions {
  MavenDomExclusion addExclusion();
}
