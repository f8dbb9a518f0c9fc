// Stand-in for the host IDE's API: a file of the local file system.
package com.intellij.openapi.vfs;

import java.io.File;

public class VirtualFile {
  private final File file;

  public VirtualFile(File file) {
    this.file = file.getAbsoluteFile();
  }

  public String getName() {
    return file.getName();
  }

  public String getPath() {
    return file.getPath().replace(File.separatorChar, '/');
  }

  public String getUrl() {
    return VfsUtilCore.pathToUrl(getPath());
  }

  public File toFile() {
    return file;
  }

  public String toString() {
    return getPath();
  }
}
