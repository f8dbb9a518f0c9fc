// Stand-in for the host IDE's API: an action shown in menus and toolbars.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();

  public AnAction() {
  }

  public AnAction(String text) {
    this(text, null, null);
  }

  public AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {
  }

  /** The host calls this right before it performs the action, so the action can set its presentation. */
  public final void beforeActionPerformedUpdate(AnActionEvent e) {
    update(e);
  }

  public Presentation getTemplatePresentation() {
    return templatePresentation;
  }
}
