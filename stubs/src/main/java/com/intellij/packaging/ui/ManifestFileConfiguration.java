// Stand-in for the host IDE's API: the settings of an artifact's MANIFEST.MF (its Class-Path entries).
package com.intellij.packaging.ui;

import java.util.ArrayList;
import java.util.List;

public class ManifestFileConfiguration {
  private final List<String> classpath = new ArrayList<>();

  public void addToClasspath(List<String> entries) {
    for (String entry : entries) {
      if (!classpath.contains(entry)) {
        classpath.add(entry);
      }
    }
  }

  public List<String> getClasspath() {
    return classpath;
  }
}
