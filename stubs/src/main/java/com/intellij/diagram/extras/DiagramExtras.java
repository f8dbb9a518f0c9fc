// Stand-in for the host IDE's API: what a diagram provider adds to the host's diagram, such as its own layouter.
// Each part is absent unless the provider's extras give it.
package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class DiagramExtras<T> {
  /** The data of the selected nodes for the data context of the diagram, by data id. */
  public Object getData(String dataId, List<DiagramNode<T>> nodes, DiagramBuilder builder) {
    return null;
  }

  /** What a double-click on a node does. */
  public EditNodeHandler<T> getEditNodeHandler() {
    return null;
  }

  /** The nodes to highlight with the selected ones. */
  public UmlNodeHighlighter<T> getNodeHighlighter() {
    return null;
  }

  /** The actions of the diagram's toolbar and menu, beside the host's own (none here). */
  public List<AnAction> getExtraActions() {
    return new ArrayList<>();
  }

  /** The layouter for the graph, or null for the next form. */
  public Layouter getCustomLayouter(Graph2D graph, Project project) {
    return null;
  }

  /** The layouter for graphs with these settings, or null for the host's default. */
  public Layouter getCustomLayouter(GraphSettings settings, Project project) {
    return null;
  }
}
