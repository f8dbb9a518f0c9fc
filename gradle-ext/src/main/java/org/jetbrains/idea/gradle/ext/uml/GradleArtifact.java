package org.jetbrains.idea.gradle.ext.uml;

/**
 * The coordinates of a resolved artifact.
 */
public record GradleArtifact(String group, String module, String version) {
  @Override
  public String toString() {
    return group + ":" + module + ":" + version;
  }
}
