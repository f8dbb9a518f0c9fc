// Stand-in for the host IDE's API: the file system cache; the stand-in reads the disk each time, so a refresh has
// nothing to do.
package com.intellij.openapi.vfs;

public class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public void refreshWithoutFileWatcher(boolean asynchronous) {
  }
}
