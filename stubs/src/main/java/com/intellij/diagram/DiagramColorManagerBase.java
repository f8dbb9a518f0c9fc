// Stand-in for the host IDE's API: the host's colours: black edges and a grey header.
package com.intellij.diagram;

import java.awt.Color;

@SuppressWarnings("rawtypes")
public class DiagramColorManagerBase implements DiagramColorManager {
  public static final Color GENERALIZATION = new Color(0, 0, 160);
  public static final Color REALIZATION = new Color(0, 128, 0);
  public static final Color NODE_HEADER_COLOR = new Color(224, 224, 224);

  public Color getEdgeColor(DiagramEdge edge) {
    return Color.BLACK;
  }

  public Color getNodeHeaderColor(DiagramBuilder builder, DiagramNode node) {
    return NODE_HEADER_COLOR;
  }
}
