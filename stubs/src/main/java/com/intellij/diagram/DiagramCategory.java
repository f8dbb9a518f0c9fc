// Stand-in for the host IDE's API: a category of content a diagram can show or hide.
package com.intellij.diagram;

public class DiagramCategory {
  private final String name;

  public DiagramCategory(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
