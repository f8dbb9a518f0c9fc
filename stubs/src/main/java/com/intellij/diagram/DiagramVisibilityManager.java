// Stand-in for the host IDE's API: the visibility levels a diagram offers and the one chosen (the first until
// another is set).
package com.intellij.diagram;

public abstract class DiagramVisibilityManager {
  private VisibilityLevel current;

  public abstract VisibilityLevel[] getVisibilityLevels();

  public VisibilityLevel getCurrentVisibilityLevel() {
    return current != null ? current : getVisibilityLevels()[0];
  }

  public void setCurrentVisibilityLevel(VisibilityLevel level) {
    current = level;
  }
}
