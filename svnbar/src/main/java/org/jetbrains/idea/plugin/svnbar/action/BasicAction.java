/*
 * Base for toolbar buttons that forward both execution and enablement to another IDE action,
 * looked up by id on every call, and then decide their own visibility. update lets the delegate
 * fill in the shared event presentation first, and only afterwards reads its enabled flag together
 * with the bar's visibility and hide settings. A subclass supplies the id and may compute it from
 * live settings.
 */
package org.jetbrains.idea.plugin.svnbar.action;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import javax.swing.Icon;

import org.jetbrains.idea.plugin.svnbar.SvnBar;
import org.jetbrains.idea.plugin.svnbar.SvnUtils;

/**
 * Delegates to the IDE action registered under {@link #getActionId()}.
 */
public abstract class BasicAction extends AnAction {
  // Set once the missing delegate has been reported, so repeated toolbar updates show no more dialogs.
  private boolean missingReported;

  public BasicAction() {
  }

  public BasicAction(String text) {
    super(text);
  }

  public BasicAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected abstract String getActionId();

  /**
   * With no action registered under the id, the click does nothing.
   */
  public void actionPerformed(AnActionEvent anActionEvent) {
    AnAction action = ActionManager.getInstance().getAction(getActionId());
    if (action != null) {
      action.actionPerformed(anActionEvent);
    }
  }

  public void update(AnActionEvent event) {
    try {
      AnAction action = ActionManager.getInstance().getAction(getActionId());
      if (action != null) {
        // The delegate writes its enabled state into this event's presentation, which the
        // visibility test below reads.
        action.beforeActionPerformedUpdate(event);
      }
      else if (!missingReported) {
        missingReported = true;
        Project project = event.getData(DataKeys.PROJECT);
        Messages.showMessageDialog(project, "Action not found: " + getActionId(), "SVN Bar error",
            Messages.getErrorIcon());
      }
    } catch (Exception e) {
      // A failure here is only printed; visibility is still computed from whatever the
      // presentation holds.
      e.printStackTrace();
    }

    Project project = SvnUtils.getProject(event);
    SvnBar svnBar = SvnUtils.getSvnBar();
    Presentation presentation = event.getPresentation();
    // Example: a disabled delegate with hide set makes the button hidden, while with hide unset it
    // stays shown but disabled.
    presentation.setVisible(svnBar.isVisible(this, project) && 
        (presentation.isEnabled() || !svnBar.getOptions().isHide()));
  }
}
