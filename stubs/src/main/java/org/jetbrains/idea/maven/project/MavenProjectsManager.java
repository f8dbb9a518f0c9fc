// Stand-in for the host IDE's Maven plug-in: the Maven side of an IDE project, its projects and settings.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenId;

import java.io.File;
import java.util.List;

public class MavenProjectsManager {
  private final MavenProjectsTree projectsTree = new MavenProjectsTree();
  private final MavenImportingSettings importingSettings = new MavenImportingSettings();

  public MavenProjectsManager(Project project) {
  }

  public static MavenProjectsManager getInstance(Project project) {
    return project.getService(MavenProjectsManager.class);
  }

  public MavenProjectsTree getProjectsTree() {
    return projectsTree;
  }

  public MavenImportingSettings getImportingSettings() {
    return importingSettings;
  }

  public List<MavenProject> getProjects() {
    return projectsTree.getProjects();
  }

  public MavenProject findProject(MavenId id) {
    return projectsTree.findProject(id);
  }

  public MavenProject findProject(MavenArtifact artifact) {
    return findProject(artifact.getMavenId());
  }

  /** Changes whenever a pom of the projects is saved. */
  public ModificationTracker getModificationTracker() {
    return () -> getProjects().stream().mapToLong(p -> p.getFile().toNioPath().toFile().lastModified()).sum();
  }

  /** The local repository of the projects, or null when there are none. */
  public File getLocalRepository() {
    return getProjects().isEmpty() ? null : getProjects().get(0).getLocalRepository();
  }
}
