// Stand-in for the Gradle tooling API (not on Maven Central): a Gradle version; only passed along here.
package org.gradle.util;

public final class GradleVersion {
}
