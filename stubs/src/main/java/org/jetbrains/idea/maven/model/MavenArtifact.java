// Stand-in for the host IDE's Maven plug-in: a dependency of a Maven project, with its file in the local repository
// (laid out as Maven lays it out: group/as/path/artifactId/version/artifactId-version[-classifier].extension).
package org.jetbrains.idea.maven.model;

import java.io.File;
import java.util.Objects;

public class MavenArtifact {
  private final String groupId;
  private final String artifactId;
  private final String version;
  private final String type;
  private final String classifier;
  private final String scope;
  private final String extension;
  private final File file;

  /** The extension and default classifier come from the type, as Maven's artifact handlers give them. */
  public MavenArtifact(String groupId, String artifactId, String version, String type, String classifier, String scope,
                       File localRepository) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.type = type;
    this.classifier = classifier != null ? classifier : type.equals("ejb-client") ? "client" : type.equals("test-jar") ? "tests" : null;
    this.scope = scope;
    extension = type.matches("ejb|ejb-client|test-jar|maven-plugin") ? "jar" : type;
    file = localRepository == null ? null
           : new File(localRepository, groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/" + getFileNameWithBaseVersion(null, null));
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

  /** The version without a snapshot time stamp; the local repository holds snapshots under it, so it is the version. */
  public String getBaseVersion() {
    return version;
  }

  public String getType() {
    return type;
  }

  public String getClassifier() {
    return classifier;
  }

  public String getScope() {
    return scope;
  }

  public String getExtension() {
    return extension;
  }

  public File getFile() {
    return file;
  }

  public MavenId getMavenId() {
    return new MavenId(groupId, artifactId, version);
  }

  /** Packaged with the project that depends on it: compile and runtime scopes. */
  public boolean isExportable() {
    return "compile".equals(scope) || "runtime".equals(scope);
  }

  /** The file name with the base version and the given classifier and extension (or the artifact's own when null). */
  public String getFileNameWithBaseVersion(String classifier, String extension) {
    String c = classifier != null ? classifier : this.classifier;
    return artifactId + "-" + getBaseVersion() + (c == null || c.isEmpty() ? "" : "-" + c) + "." + (extension != null ? extension : this.extension);
  }

  public String getDisplayStringWithTypeAndClassifier() {
    return toString();
  }

  public boolean equals(Object o) {
    return o instanceof MavenArtifact && toString().equals(o.toString());
  }

  public int hashCode() {
    return Objects.hash(groupId, artifactId, version, type, classifier);
  }

  /** "groupId:artifactId:type[:classifier]:version". */
  public String toString() {
    return groupId + ":" + artifactId + ":" + type + (classifier == null ? "" : ":" + classifier) + ":" + version;
  }
}
