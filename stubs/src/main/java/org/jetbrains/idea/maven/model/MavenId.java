// Stand-in for the host IDE's Maven plug-in: the coordinates of a Maven project or artifact.
package org.jetbrains.idea.maven.model;

import java.util.Objects;

/**
 * Coordinates compared by their "groupId:artifactId:version" key, which is also the string form,
 * so null parts become "null".
 */
public class MavenId {
  private final String groupId;
  private final String artifactId;
  private final String version;

  public MavenId(String groupId, String artifactId, String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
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

  public String getKey() {
    return groupId + ":" + artifactId + ":" + version;
  }

  public boolean equals(Object o) {
    return o instanceof MavenId && getKey().equals(((MavenId)o).getKey());
  }

  public int hashCode() {
    return Objects.hash(groupId, artifactId, version);
  }

  public String toString() {
    return getKey();
  }
}
