// Stand-in for the host IDE's Maven plug-in: the Maven side of an IDE project, its projects and settings.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.project.Project;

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
}
