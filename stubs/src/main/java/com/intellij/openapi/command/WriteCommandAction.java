// Stand-in for the host IDE's API: a change of files run as one undoable command; here it simply runs at once.
package com.intellij.openapi.command;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class WriteCommandAction<T> {
  protected WriteCommandAction(Project project, PsiFile... files) {
  }

  /** Runs the change as a command, at once. */
  public static void runWriteCommandAction(Project project, Runnable runnable) {
    runnable.run();
  }

  protected abstract void run(Result<T> result) throws Throwable;

  public Result<T> execute() {
    Result<T> result = new Result<>();
    try {
      run(result);
    }
    catch (RuntimeException | Error e) {
      throw e;
    }
    catch (Throwable e) {
      throw new RuntimeException(e);
    }
    return result;
  }
}
