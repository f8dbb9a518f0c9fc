// Stand-in for the host IDE's API: a change of files or PSI done as one undoable command; it runs at once.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public abstract class WriteCommandAction {
  public static void runWriteCommandAction(Project project, Runnable runnable) {
    runnable.run();
  }
}
