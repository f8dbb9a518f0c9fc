// Stand-in for the host IDE's API: makes the graph library's layouters and their parts.
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.layout.LayoutOrientation;
import com.intellij.openapi.graph.layout.OrientationLayouter;
import com.intellij.openapi.graph.layout.hierarchic.BFSLayerer;
import com.intellij.openapi.graph.layout.hierarchic.HierarchicGroupLayouter;

public class GraphManager {
  private static final GraphManager INSTANCE = new GraphManager();

  public static GraphManager getGraphManager() {
    return INSTANCE;
  }

  /**
   * The layouter made here uses this stub's plain layering and straight edges, not the IDE's graph
   * library.
   */
  public HierarchicGroupLayouter createHierarchicGroupLayouter() {
    return new HierarchicGroupLayouter();
  }

  public OrientationLayouter createOrientationLayouter(LayoutOrientation orientation) {
    return new OrientationLayouter(orientation);
  }

  public BFSLayerer createBFSLayerer() {
    return new BFSLayerer();
  }
}
