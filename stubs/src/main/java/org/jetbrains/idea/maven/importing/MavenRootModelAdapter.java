// Stand-in for the host IDE's Maven plug-in: the module of a Maven project as the import sets it up (its source
// folders and the libraries of its dependencies).
package org.jetbrains.idea.maven.importing;

import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.roots.ProjectModelExternalSource;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VfsUtilCore;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;

public class MavenRootModelAdapter {
  private static final ProjectModelExternalSource MAVEN = new ProjectModelExternalSource();

  private final MavenProject mavenProject;
  private final IdeModifiableModelsProvider modelsProvider;

  public MavenRootModelAdapter(MavenProject mavenProject, IdeModifiableModelsProvider modelsProvider) {
    this.mavenProject = mavenProject;
    this.modelsProvider = modelsProvider;
  }

  public static ProjectModelExternalSource getMavenExternalSource() {
    return MAVEN;
  }

  public static String getLibraryName(MavenArtifact artifact) {
    return "Maven: " + artifact;
  }

  public Library findLibrary(MavenArtifact artifact) {
    return modelsProvider.getLibraryByName(getLibraryName(artifact));
  }

  public String[] getSourceRootUrls(boolean includingTests) {
    return mavenProject.getSources(includingTests).stream().map(VfsUtilCore::pathToUrl).toArray(String[]::new);
  }
}
