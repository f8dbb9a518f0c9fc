// Stand-in for the Gradle tooling API (not on Maven Central): a Gradle version.
package org.gradle.util;

public final class GradleVersion {
  private final String version;

  private GradleVersion(String version) {
    this.version = version;
  }

  public static GradleVersion version(String version) {
    return new GradleVersion(version);
  }

  public String getVersion() {
    return version;
  }
}
