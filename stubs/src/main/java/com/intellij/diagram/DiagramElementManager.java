// Stand-in for the host IDE's API: finds the element a diagram opens on, and names elements.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;

public interface DiagramElementManager<T> {
  T findInDataContext(DataContext context);

  boolean isAcceptableAsNode(Object element);

  String getElementTitle(T element);

  /** The label of the element's node, or null for its title. */
  SimpleColoredText getItemName(Object element, DiagramState presentation);

  String getNodeTooltip(T element);
}
