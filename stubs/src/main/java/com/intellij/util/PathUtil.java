// Stand-in for the host IDE's API: path helpers.
package com.intellij.util;

public class PathUtil {
  /** The file-system path of a path inside an archive root: "/r/a.jar!/" gives "/r/a.jar". */
  public static String getLocalPath(String path) {
    int separator = path.indexOf("!/");
    return separator >= 0 ? path.substring(0, separator) : path;
  }

  public static String getFileName(String path) {
    String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    return trimmed.substring(trimmed.lastIndexOf('/') + 1);
  }
}
