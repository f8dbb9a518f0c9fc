package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.openapi.project.Project;

/**
 * A dependency on local files, by the id of its node in the dependency report.
 */
public class GradleFileDependencyElement extends GradleElement {
  private final String myDisplayName;
  private final String myPath;

  public GradleFileDependencyElement(Project project, String id, String displayName, String path) {
    super(project, id);
    myDisplayName = displayName;
    myPath = path;
  }

  @Override
  public String getName() {
    return myDisplayName;
  }

  public String getPath() {
    return myPath;
  }
}
