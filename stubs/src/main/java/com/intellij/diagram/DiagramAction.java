// Stand-in for the host IDE's API: an action of a diagram's toolbar or menu. The event's data holds the diagram's
// builder (BUILDER); the selected nodes are the builder's.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class DiagramAction extends AnAction {
  public static final DataKey<DiagramBuilder> BUILDER = DataKey.create("diagram.builder");

  public abstract void perform(AnActionEvent e);

  public abstract boolean isEnabled(AnActionEvent e, DiagramBuilder builder);

  public abstract String getActionName();

  public void actionPerformed(AnActionEvent e) {
    perform(e);
  }

  public void update(AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    e.getPresentation().setText(getActionName());
    e.getPresentation().setEnabled(builder != null && isEnabled(e, builder));
  }

  public static DiagramBuilder getBuilder(AnActionEvent e) {
    return e.getData(BUILDER);
  }

  /** The selected nodes; there are no notes here. */
  public static List<DiagramNode> getSelectedNodesExceptNotes(AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    return builder == null ? List.of() : builder.getSelectedNodes();
  }
}
