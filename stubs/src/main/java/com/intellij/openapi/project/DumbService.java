// Stand-in for the host IDE's API: runs code once indexing is over; there is no indexing here, so it runs at once.
package com.intellij.openapi.project;

public class DumbService {
  private static final DumbService INSTANCE = new DumbService();

  public static DumbService getInstance(Project project) {
    return INSTANCE;
  }

  public void smartInvokeLater(Runnable runnable) {
    runnable.run();
  }
}
