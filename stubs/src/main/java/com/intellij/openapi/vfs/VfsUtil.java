// Stand-in for the host IDE's API: writing files.
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VfsUtil extends VfsUtilCore {
  public static void saveText(VirtualFile file, String text) throws IOException {
    Files.writeString(file.toNioPath(), text, StandardCharsets.UTF_8);
  }
}
