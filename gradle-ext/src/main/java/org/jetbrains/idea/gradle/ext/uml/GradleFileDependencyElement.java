package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.openapi.project.Project;

/**
 * A dependency on local files, by the id of its node in the dependency report.
 */
public class GradleFileDependencyElement extends GradleElement {
  private final String myDisplayName;

  public GradleFileDependencyElement(Project project, String id, String displayName, String path) {
    super(project, id);
    myDisplayName = displayName;
  }

  @Override
  public String getName() {
    return myDisplayName;
  }
}
