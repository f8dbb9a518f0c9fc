// Stand-in for the host IDE's API: the content categories turned on in a diagram.
package com.intellij.diagram;

import java.util.HashSet;
import java.util.Set;

public class DiagramNodeContentManager {
  private final Set<DiagramCategory> enabled = new HashSet<>();

  public boolean isCategoryEnabled(DiagramCategory category) {
    return enabled.contains(category);
  }

  public void setCategoryEnabled(DiagramCategory category, boolean enable) {
    if (enable) {
      enabled.add(category);
    }
    else {
      enabled.remove(category);
    }
  }
}
