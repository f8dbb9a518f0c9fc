package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * An element of the Gradle dependency diagram. Two elements are equal when they are of the same kind and have the
 * same id, so a dependency reached twice is one node.
 */
public abstract class GradleElement {
  private final Project myProject;
  private final String myId;

  protected GradleElement(@NotNull Project project, @NotNull String id) {
    myProject = project;
    myId = id;
  }

  public Project getProject() {
    return myProject;
  }

  public String getId() {
    return myId;
  }

  public String getName() {
    return myId;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && ((GradleElement)o).myId.equals(myId);
  }

  @Override
  public int hashCode() {
    return myId.hashCode();
  }

  @Override
  public String toString() {
    return getName();
  }
}
