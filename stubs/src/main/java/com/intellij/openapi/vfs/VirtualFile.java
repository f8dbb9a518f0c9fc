// Stand-in for the host IDE's API: a file of the local file system.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public class VirtualFile {
  private final Path path;

  public VirtualFile(Path path) {
    this.path = path;
  }

  public String getName() {
    return path.getFileName().toString();
  }

  public String getPath() {
    return path.toString().replace('\\', '/');
  }

  public String getUrl() {
    return VfsUtilCore.pathToUrl(getPath());
  }

  public Path toNioPath() {
    return path;
  }

  public String toString() {
    return getPath();
  }
}
