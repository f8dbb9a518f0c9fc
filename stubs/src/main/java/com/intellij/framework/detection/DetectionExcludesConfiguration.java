// Stand-in for the host IDE's API: the places where the project's frameworks are not detected.
package com.intellij.framework.detection;

import com.intellij.openapi.project.Project;

import java.util.LinkedHashSet;
import java.util.Set;

public class DetectionExcludesConfiguration {
  private final Set<String> excludedUrls = new LinkedHashSet<>();

  public DetectionExcludesConfiguration(Project project) {
  }

  public static DetectionExcludesConfiguration getInstance(Project project) {
    return project.getService(DetectionExcludesConfiguration.class);
  }

  /** Excludes the folder at this URL from detection of the given framework type, or of all when it is null. */
  public void addExcludedUrl(String url, Object frameworkType) {
    excludedUrls.add(url);
  }

  public Set<String> getExcludedUrls() {
    return excludedUrls;
  }
}
