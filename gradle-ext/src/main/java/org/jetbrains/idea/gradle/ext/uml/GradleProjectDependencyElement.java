package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.openapi.project.Project;

/**
 * A dependency on another project of the same build, by its Gradle path.
 */
public class GradleProjectDependencyElement extends GradleElement {
  public GradleProjectDependencyElement(Project project, String gradlePath) {
    super(project, gradlePath);
  }
}
