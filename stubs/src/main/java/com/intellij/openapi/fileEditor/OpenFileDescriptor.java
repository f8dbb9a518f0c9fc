// Stand-in for the host IDE's API: a place in a file (a line, 0 for the first) to open in an editor. There is no
// editor here: navigating prints the place and records it in OPENED.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import java.util.ArrayList;
import java.util.List;

public class OpenFileDescriptor implements Navigatable {
  /** The places opened, in order. */
  public static final List<OpenFileDescriptor> OPENED = new ArrayList<>();

  private final VirtualFile file;
  private final int line;

  public OpenFileDescriptor(Project project, VirtualFile file, int line) {
    this.file = file;
    this.line = line;
  }

  public VirtualFile getFile() {
    return file;
  }

  public int getLine() {
    return line;
  }

  public void navigate(boolean requestFocus) {
    System.out.println("  [editor] opened " + this);
    OPENED.add(this);
  }

  public boolean canNavigate() {
    return true;
  }

  public boolean canNavigateToSource() {
    return true;
  }

  public String toString() {
    return file.getPath() + ":" + (line + 1);
  }
}
