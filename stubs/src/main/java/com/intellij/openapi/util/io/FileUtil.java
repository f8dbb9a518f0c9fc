// Stand-in for the host IDE's API: file helpers.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
  public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File file = File.createTempFile(prefix, suffix);
    if (deleteOnExit) {
      file.deleteOnExit();
    }
    return file;
  }

  public static String loadFile(File file) throws IOException {
    return Files.readString(file.toPath(), StandardCharsets.UTF_8);
  }

  public static char[] adaptiveLoadText(Reader reader) throws IOException {
    StringBuilder text = new StringBuilder();
    char[] buffer = new char[8192];
    for (int n; (n = reader.read(buffer)) > 0; ) {
      text.append(buffer, 0, n);
    }
    return text.toString().toCharArray();
  }

  public static boolean delete(File file) {
    return file.delete();
  }

  /** The absolute, normalized path with forward slashes. */
  public static String toCanonicalPath(String path) {
    return path == null ? null : new File(path).toPath().toAbsolutePath().normalize().toString().replace('\\', '/');
  }
}
