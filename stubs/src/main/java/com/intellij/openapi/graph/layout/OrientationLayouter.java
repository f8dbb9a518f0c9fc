// Stand-in for the host IDE's API: turns a layout into one orientation.
package com.intellij.openapi.graph.layout;

public class OrientationLayouter {
  private final LayoutOrientation orientation;

  public OrientationLayouter(LayoutOrientation orientation) {
    this.orientation = orientation;
  }

  public LayoutOrientation getOrientation() {
    return orientation;
  }
}
