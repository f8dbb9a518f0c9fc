// Stand-in for the host IDE's API: the direction in which a layout puts its layers.
package com.intellij.openapi.graph.layout;

public enum LayoutOrientation {
  TOP_TO_BOTTOM, LEFT_TO_RIGHT
}
