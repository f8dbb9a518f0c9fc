// Stand-in for the host IDE's API: what a diagram provider adds to the host's diagram, such as its own layouter.
package com.intellij.diagram.extras;

import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;

public class DiagramExtras<T> {
  /** The layouter for the graph, or null for the next form. */
  public Layouter getCustomLayouter(Graph2D graph, Project project) {
    return null;
  }

  /** The layouter for graphs with these settings, or null for the host's default. */
  public Layouter getCustomLayouter(GraphSettings settings, Project project) {
    return null;
  }
}
