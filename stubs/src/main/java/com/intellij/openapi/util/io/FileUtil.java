// Stand-in for the host IDE's API: file and path helpers.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

public class FileUtil {
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static boolean isAbsolute(String path) {
    return new File(path).isAbsolute();
  }

  /** The path with "." and ".." parts resolved, separators made '/'. */
  public static String toCanonicalPath(String path) {
    String independent = toSystemIndependentName(path);
    Deque<String> parts = new ArrayDeque<>();
    for (String part : independent.split("/")) {
      if (part.equals("..") && !parts.isEmpty() && !parts.peekLast().isEmpty()) {
        parts.removeLast();
      }
      else if (!part.equals(".") && (!part.isEmpty() || parts.isEmpty())) {
        parts.addLast(part);
      }
    }
    String result = String.join("/", parts);
    return result.isEmpty() && independent.startsWith("/") ? "/" : result;
  }

  public static boolean filesEqual(File file1, File file2) {
    return file1.getAbsoluteFile().toPath().normalize().equals(file2.getAbsoluteFile().toPath().normalize());
  }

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
