// Stand-in for the host IDE's API: the common relationships.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Shape;

public class DiagramRelationships {
  public static final DiagramRelationshipInfo DEPENDENCY = new DiagramRelationshipInfoAdapter("DEPENDENCY", DiagramLineType.DASHED) {
    public Shape getStartArrow() {
      return DELTA_SMALL;
    }
  };
}
