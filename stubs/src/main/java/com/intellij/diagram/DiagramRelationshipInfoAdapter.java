// Stand-in for the host IDE's API: a relationship with a name, a line type (solid unless given) and a label.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Shape;

public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final String name;
  private final DiagramLineType lineType;
  private final String label;

  public DiagramRelationshipInfoAdapter(String name) {
    this(name, DiagramLineType.SOLID);
  }

  public DiagramRelationshipInfoAdapter(String name, DiagramLineType lineType) {
    this(name, lineType, null);
  }

  public DiagramRelationshipInfoAdapter(String name, DiagramLineType lineType, String label) {
    this.name = name;
    this.lineType = lineType;
    this.label = label;
  }

  public DiagramLineType getLineType() {
    return lineType;
  }

  public String getLabel() {
    return label;
  }

  public Shape getStartArrow() {
    return NONE;
  }

  public String toString() {
    return name;
  }
}
