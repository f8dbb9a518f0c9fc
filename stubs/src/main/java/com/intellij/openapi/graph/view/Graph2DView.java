// Stand-in for the host IDE's API: the view that shows a diagram's graph; only passed along here.
package com.intellij.openapi.graph.view;

public class Graph2DView {
}
