// Stand-in for the host IDE's API: the base of element managers.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.ui.SimpleColoredText;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  public SimpleColoredText getItemName(Object element, DiagramState presentation) {
    return null;
  }

  public String getNodeTooltip(T element) {
    return null;
  }
}
