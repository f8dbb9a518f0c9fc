// Stand-in for the host IDE's Maven plug-in: helpers for names, Ant-style patterns and errors.
package org.jetbrains.idea.maven.utils;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;

import java.util.List;
import java.util.regex.Pattern;

public class MavenUtil {
  /** "module:packaging", with " exploded" for the exploded artifact. */
  public static String getArtifactName(String packaging, Module module, boolean exploded) {
    return module.getName() + ":" + packaging + (exploded ? " exploded" : "");
  }

  public static String getEjbClientArtifactName(Module module, boolean exploded) {
    return getArtifactName("ejb-client", module, exploded);
  }

  /** Runs the task once the project is open; the stand-in's projects are open from the start. */
  public static void runWhenInitialized(Project project, Runnable runnable) {
    runnable.run();
  }

  /**
   * Adds the Ant-style pattern as a regular expression: "**" matches any path, "*" and "?" any text or character
   * within one name, and a pattern ending in '/' matches everything below it.
   */
  public static void collectPattern(String text, List<Pattern> result) {
    String antPattern = FileUtil.toSystemIndependentName(text.trim());
    if (antPattern.isEmpty()) {
      return;
    }
    if (antPattern.endsWith("/")) {
      antPattern += "**";
    }
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < antPattern.length(); i++) {
      char c = antPattern.charAt(i);
      if (antPattern.startsWith("/**", i) && i + 3 == antPattern.length()) {
        regex.append("(/.*)?");
        i += 2;
      }
      else if (antPattern.startsWith("**/", i)) {
        regex.append("(.*/)?");
        i += 2;
      }
      else if (antPattern.startsWith("**", i)) {
        regex.append(".*");
        i++;
      }
      else if (c == '*') {
        regex.append("[^/]*");
      }
      else if (c == '?') {
        regex.append("[^/]");
      }
      else {
        regex.append(Character.isLetterOrDigit(c) || c == '/' || c == '-' || c == '_' ? String.valueOf(c) : "\\" + c);
      }
    }
    result.add(Pattern.compile(regex.toString()));
  }

  /** Whether the '/'-separated relative path matches one of the includes and none of the excludes. */
  public static boolean isIncluded(String relativePath, List<Pattern> includes, List<Pattern> excludes) {
    return matches(relativePath, includes) && !matches(relativePath, excludes);
  }

  private static boolean matches(String relativePath, List<Pattern> patterns) {
    for (Pattern pattern : patterns) {
      if (pattern.matcher(relativePath).matches()) {
        return true;
      }
    }
    return false;
  }

  public static void showError(Project project, String title, Throwable t) {
    System.err.println(title + ": " + t);
  }
}
