// Stand-in for the host IDE's API: finds the element a diagram opens on, and names elements.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataContext;

public interface DiagramElementManager<T> {
  T findInDataContext(DataContext context);

  boolean isAcceptableAsNode(Object element);

  String getElementTitle(T element);
}
