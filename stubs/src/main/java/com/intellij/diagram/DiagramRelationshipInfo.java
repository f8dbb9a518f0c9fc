// Stand-in for the host IDE's API: how an edge is drawn: its line, label and arrow heads.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Polygon;
import java.awt.Shape;

public interface DiagramRelationshipInfo {
  Shape NONE = new Polygon();
  Shape DELTA_SMALL = new Polygon(new int[]{0, -6, -6}, new int[]{0, -3, 3}, 3);

  DiagramLineType getLineType();

  String getLabel();

  Shape getStartArrow();
}
