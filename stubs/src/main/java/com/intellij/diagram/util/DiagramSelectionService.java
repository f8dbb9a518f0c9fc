// Stand-in for the host IDE's API: the nodes selected in a diagram.
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;

import java.util.List;

@SuppressWarnings("rawtypes")
public class DiagramSelectionService {
  private static final DiagramSelectionService INSTANCE = new DiagramSelectionService();

  public static DiagramSelectionService getInstance() {
    return INSTANCE;
  }

  public List<DiagramNode> getSelectedNodes(DiagramBuilder builder) {
    return builder.getSelectedNodes();
  }
}
