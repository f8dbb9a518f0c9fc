// Stand-in for the host IDE's Maven plug-in: the scopes of a dependency.
package org.jetbrains.idea.maven.utils;

public enum MavenArtifactScope {
  COMPILE, PROVIDED, RUNTIME, TEST, SYSTEM, IMPORT;

  /** The scope of this name, or null for none or an unknown one. */
  public static MavenArtifactScope fromString(String name) {
    for (MavenArtifactScope scope : values()) {
      if (scope.name().equalsIgnoreCase(name)) {
        return scope;
      }
    }
    return null;
  }
}
