package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.openapi.project.Project;

/**
 * A dependency Gradle could not resolve, by the coordinates it was asked for.
 */
public class GradleUnresolvedElement extends GradleElement {
  public GradleUnresolvedElement(Project project, String coordinates) {
    super(project, coordinates);
  }
}
