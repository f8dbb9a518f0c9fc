// Stand-in for the host IDE's API: the graph a diagram is shown as.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.layout.LayoutGraph;

public class Graph2D extends LayoutGraph {
}
