// Stand-in for the host IDE's API: the colours of a diagram's edges and node headers.
package com.intellij.diagram;

import java.awt.Color;

@SuppressWarnings("rawtypes")
public interface DiagramColorManager {
  Color getEdgeColor(DiagramEdge edge);

  Color getNodeHeaderColor(DiagramBuilder builder, DiagramNode node);
}
