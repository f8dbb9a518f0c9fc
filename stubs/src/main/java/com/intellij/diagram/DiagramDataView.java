// Stand-in for the host IDE's API: the nodes and edges of a diagram.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import java.util.Collection;

public interface DiagramDataView<T> {
  Project getProject();

  Collection<? extends DiagramNode<T>> getNodes();

  Collection<? extends DiagramEdge<T>> getEdges();
}
