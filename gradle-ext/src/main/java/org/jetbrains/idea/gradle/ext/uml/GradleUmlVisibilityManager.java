/*
 * Defines the levels the Gradle dependency diagram offers: two aggregate levels come first, then
 * six single configurations, each named exactly as the configuration it shows. A static check also
 * tells whether a configuration name belongs to the standard Java set.
 */
package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.VisibilityLevel;

/**
 * The levels of the Gradle dependency diagram: all configurations, the standard ones, or one configuration, named
 * as the configuration it shows.
 */
public class GradleUmlVisibilityManager extends DiagramVisibilityManager {
  public static final VisibilityLevel ALL = new VisibilityLevel("All");
  public static final VisibilityLevel STANDARD = new VisibilityLevel("Standard");
  public static final VisibilityLevel COMPILE_ONLY = new VisibilityLevel("compileOnly");
  public static final VisibilityLevel COMPILE_CLASSPATH = new VisibilityLevel("compileClasspath");
  public static final VisibilityLevel RUNTIME_CLASSPATH = new VisibilityLevel("runtimeClasspath");
  public static final VisibilityLevel TEST_COMPILE_ONLY = new VisibilityLevel("testCompileOnly");
  public static final VisibilityLevel TEST_COMPILE_CLASSPATH = new VisibilityLevel("testCompileClasspath");
  public static final VisibilityLevel TEST_RUNTIME_CLASSPATH = new VisibilityLevel("testRuntimeClasspath");

  /**
   * This order is the order getVisibilityLevels reports.
   */
  private static final VisibilityLevel[] LEVELS = {ALL, STANDARD, COMPILE_ONLY, COMPILE_CLASSPATH, RUNTIME_CLASSPATH,
    TEST_COMPILE_ONLY, TEST_COMPILE_CLASSPATH, TEST_RUNTIME_CLASSPATH};

  @Override
  public VisibilityLevel[] getVisibilityLevels() {
    // A copy is returned, so a caller that writes into the array cannot change the shared LEVELS.
    return LEVELS.clone();
  }

  /**
   * Membership is an exact, case-sensitive equals match against the names in
   * GradleJavaConfigurations.asList().
   */
  public static boolean isStandardConfiguration(String configurationName) {
    return GradleJavaConfigurations.asList().contains(configurationName);
  }
}
