package org.jetbrains.idea.gradle.ext.uml;

import java.util.List;

/**
 * The configurations the STANDARD visibility level shows: the classpaths of the Java plug-in.
 */
public final class GradleJavaConfigurations {
  private static final List<String> CONFIGURATIONS =
    List.of("compileClasspath", "runtimeClasspath", "testCompileClasspath", "testRuntimeClasspath");

  private GradleJavaConfigurations() {
  }

  public static List<String> asList() {
    return CONFIGURATIONS;
  }
}
