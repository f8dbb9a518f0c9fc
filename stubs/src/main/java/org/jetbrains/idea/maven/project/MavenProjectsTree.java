// Stand-in for the host IDE's Maven plug-in: the Maven projects of an IDE project.
package org.jetbrains.idea.maven.project;

import org.jetbrains.idea.maven.model.MavenId;

import java.util.ArrayList;
import java.util.List;

public class MavenProjectsTree {
  private final List<MavenProject> projects = new ArrayList<>();

  public void addProject(MavenProject project) {
    projects.add(project);
    project.tree = this;
  }

  public List<MavenProject> getProjects() {
    return projects;
  }

  public MavenProject findProject(MavenId id) {
    for (MavenProject project : projects) {
      if (project.getMavenId().equals(id)) {
        return project;
      }
    }
    return null;
  }
}
