// Stand-in for the host IDE's API: the version control systems active in a project.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class ProjectLevelVcsManager {
  private static final Map<Project, ProjectLevelVcsManager> MANAGERS = new WeakHashMap<>();

  private AbstractVcs[] activeVcss = new AbstractVcs[0];

  public static synchronized ProjectLevelVcsManager getInstance(Project project) {
    return MANAGERS.computeIfAbsent(project, p -> new ProjectLevelVcsManager());
  }

  public AbstractVcs[] getAllActiveVcss() {
    return activeVcss;
  }

  public void setActiveVcss(AbstractVcs... vcss) {
    activeVcss = vcss;
  }
}
