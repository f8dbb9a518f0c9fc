// Stand-in for the host IDE's API: the places where the project's frameworks are not detected.
package com.intellij.framework.detection;

import com.intellij.openapi.project.Project;

public class DetectionExcludesConfiguration {
  public DetectionExcludesConfiguration(Project project) {
  }

  public static DetectionExcludesConfiguration getInstance(Project project) {
    return project.getService(DetectionExcludesConfiguration.class);
  }

  /**
   * Excludes the folder at this URL from detection of the given framework type, or of all when it is null; the
   * stand-in detects no frameworks, so there is nothing to leave out.
   */
  public void addExcludedUrl(String url, Object frameworkType) {
  }
}
