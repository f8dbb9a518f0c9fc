// Stand-in for the host IDE's API: what packaging elements refer to by name (artifacts, libraries).
package com.intellij.packaging.elements;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.packaging.artifacts.ModifiableArtifactModel;

import java.util.function.Function;

public class PackagingElementResolvingContext {
  private final Project project;
  private final ModifiableArtifactModel artifactModel;
  private final Function<String, Library> libraries;

  public PackagingElementResolvingContext(Project project, ModifiableArtifactModel artifactModel, Function<String, Library> libraries) {
    this.project = project;
    this.artifactModel = artifactModel;
    this.libraries = libraries;
  }

  public Project getProject() {
    return project;
  }

  public ModifiableArtifactModel getArtifactModel() {
    return artifactModel;
  }

  /**
   * The library is looked up by name alone, with no level; the IDE's context takes the library
   * level as well as the name.
   */
  public Library findLibrary(String name) {
    return libraries.apply(name);
  }
}
