// Stand-in for the host IDE's API: the text of a file as the PSI sees it, with its name and project.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class FileViewProvider {
  private final Project myProject;
  private final String myName;
  private final CharSequence myContents;

  public FileViewProvider(Project project, String name, CharSequence contents) {
    myProject = project;
    myName = name;
    myContents = contents;
  }

  public Project getProject() {
    return myProject;
  }

  public String getName() {
    return myName;
  }

  public CharSequence getContents() {
    return myContents;
  }
}
