// Stand-in for the host IDE's API: one choice of what a diagram shows, such as a scope.
package com.intellij.diagram;

public class VisibilityLevel {
  private final String name;

  public VisibilityLevel(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }
}
