// Stand-in for the host IDE's API: a node of a diagram, standing for one element, with user data.
package com.intellij.diagram;

import com.intellij.openapi.util.UserDataHolder;

import javax.swing.Icon;

public interface DiagramNode<T> extends UserDataHolder {
  T getIdentifyingElement();

  String getTooltip();

  Icon getIcon();
}
