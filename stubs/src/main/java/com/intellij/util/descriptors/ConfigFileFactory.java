// Stand-in for the host IDE's API: writes a new descriptor file from its version's template.
package com.intellij.util.descriptors;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ConfigFileFactory {
  private static final ConfigFileFactory INSTANCE = new ConfigFileFactory();

  public static ConfigFileFactory getInstance() {
    return INSTANCE;
  }

  /** The new file, or null if it cannot be written. */
  public VirtualFile createFile(Project project, String url, ConfigFileVersion version, boolean forceNew) {
    File file = new File(VfsUtilCore.urlToPath(url));
    try {
      FileUtil.writeToFile(file, version.getTemplateText().getBytes(StandardCharsets.UTF_8));
      return new VirtualFile(file);
    }
    catch (IOException e) {
      return null;
    }
  }
}
