// Stand-in for the host IDE's API: a node of a diagram, standing for one element.
package com.intellij.diagram;

import javax.swing.Icon;

public interface DiagramNode<T> {
  T getIdentifyingElement();

  String getTooltip();

  Icon getIcon();
}
