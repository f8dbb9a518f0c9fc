// Stand-in for the host IDE's API: the file types that plugin.xml registers (fileType, with extensions="a;b").
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.extensions.Extensions;

import java.util.Arrays;

public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }

  /** The file type registered for the extension, or null. */
  public FileType getFileTypeByExtension(String extension) {
    for (Extensions.Bean bean : Extensions.getBeans("com.intellij.fileType")) {
      String extensions = bean.getAttribute("extensions");
      if (extensions != null && Arrays.asList(extensions.split(";")).contains(extension)) {
        return (FileType)bean.getInstance();
      }
    }
    return null;
  }

  public FileType getFileTypeByFileName(String fileName) {
    return getFileTypeByExtension(fileName.substring(fileName.lastIndexOf('.') + 1));
  }
}
