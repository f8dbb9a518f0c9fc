// Stand-in for the host IDE's API: file and path helpers.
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

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static boolean isAbsolute(String path) {
    return new File(path).isAbsolute();
  }

  public static char[] adaptiveLoadText(Reader reader) throws IOException {
    StringBuilder text = new StringBuilder();
    char[] buffer = new char[8192];
    for (int n; (n = reader.read(buffer)) > 0; ) {
      text.append(buffer, 0, n);
    }
    return text.toString().toCharArray();
  }

  /** The absolute, normalized path with forward slashes. */
  public static String toCanonicalPath(String path) {
    return path == null ? null : new File(path).toPath().toAbsolutePath().normalize().toString().replace('\\', '/');
  }

  public static boolean filesEqual(File file1, File file2) {
    return file1.getAbsoluteFile().toPath().normalize().equals(file2.getAbsoluteFile().toPath().normalize());
  }

  /** Deletes the file, or the folder with all it holds. */
  public static boolean delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    return file.delete() || !file.exists();
  }

  public static String loadFile(File file) throws IOException {
    return Files.readString(file.toPath(), StandardCharsets.UTF_8);
  }

  public static void writeToFile(File file, byte[] bytes) throws IOException {
    File parent = file.getParentFile();
    if (parent != null) {
      Files.createDirectories(parent.toPath());
    }
    Files.write(file.toPath(), bytes);
  }
}
