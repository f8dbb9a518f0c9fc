// Stand-in for the host IDE's API: compares version texts part by part ("2.10" is newer than "2.9").
package com.intellij.util.text;

public class VersionComparatorUtil {
  public static int compare(String v1, String v2) {
    String[] parts1 = v1.split("[.\\-_]");
    String[] parts2 = v2.split("[.\\-_]");
    for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
      String p1 = i < parts1.length ? parts1[i] : "0";
      String p2 = i < parts2.length ? parts2[i] : "0";
      int result = p1.matches("\\d+") && p2.matches("\\d+") ? Long.compare(Long.parseLong(p1), Long.parseLong(p2)) : p1.compareTo(p2);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }
}
