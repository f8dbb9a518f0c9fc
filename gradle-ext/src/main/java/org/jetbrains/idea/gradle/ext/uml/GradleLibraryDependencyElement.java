package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.openapi.project.Project;

/**
 * A dependency on a resolved artifact, named group:module:version.
 */
public class GradleLibraryDependencyElement extends GradleElement {
  public GradleLibraryDependencyElement(Project project, GradleArtifact artifact) {
    super(project, artifact.toString());
  }
}
