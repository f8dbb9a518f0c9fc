// Stand-in for the host IDE's API: the local file system.
package com.intellij.openapi.vfs;

import java.io.File;

public class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  /** The file at this path, or null if there is none. */
  public VirtualFile findFileByPath(String path) {
    File file = new File(path);
    return file.exists() ? new VirtualFile(file) : null;
  }
}
