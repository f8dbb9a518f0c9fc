// Stand-in for the host IDE's API: the icon an annotation shows in the editor's gutter.
package com.intellij.openapi.editor.markup;

import javax.swing.Icon;

public abstract class GutterIconRenderer {
  public abstract Icon getIcon();

  public String getTooltipText() {
    return null;
  }
}
