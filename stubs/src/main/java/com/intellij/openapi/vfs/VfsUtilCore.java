// Stand-in for the host IDE's API: URL and file helpers. URLs are "protocol://path".
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VfsUtilCore {
  public static String pathToUrl(String path) {
    return "file://" + path.replace('\\', '/');
  }

  public static String urlToPath(String url) {
    int separator = url.indexOf("://");
    return separator < 0 ? url : url.substring(separator + 3);
  }

  public static String loadText(VirtualFile file) throws IOException {
    return Files.readString(file.toNioPath(), StandardCharsets.UTF_8);
  }
}
