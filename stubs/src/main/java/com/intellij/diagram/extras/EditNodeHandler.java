// Stand-in for the host IDE's API: what a double-click on a node does.
package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;

public interface EditNodeHandler<T> {
  void doEdit(DiagramNode<T> node, DiagramPresentationModel presentationModel);
}
