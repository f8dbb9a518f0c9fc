// Stand-in for the host IDE's API: picks the nodes to highlight when nodes are selected.
package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNode;

import java.util.List;

public interface UmlNodeHighlighter<T> {
  List<DiagramNode<T>> onNodeSelected(List<DiagramNode<T>> selected, DiagramDataModel<T> model);
}
