// Stand-in for the host IDE's API: how the line of an edge is drawn.
package com.intellij.diagram.presentation;

public enum DiagramLineType {
  SOLID, DASHED, DOTTED
}
