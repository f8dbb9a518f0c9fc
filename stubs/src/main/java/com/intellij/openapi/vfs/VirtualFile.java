// Stand-in for the host IDE's API: a file of the local file system.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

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

  public InputStream getInputStream() throws IOException {
    return new FileInputStream(file);
  }

  public String getUrl() {
    return VfsUtilCore.pathToUrl(getPath());
  }

  public Path toNioPath() {
    return file.toPath();
  }

  public String toString() {
    return getPath();
  }
}
