/*
 * Generic forwarding button that finds its delegate id by using its own registered action id as a
 * key in the plugin's bundle, so one class serves many buttons that differ only in that mapping.
 */
package org.jetbrains.idea.plugin.svnbar.action;

import com.intellij.openapi.actionSystem.ActionManager;

import javax.swing.Icon;

import org.jetbrains.idea.plugin.svnbar.SvnBar;

public class DefaultAction extends BasicAction {
  public DefaultAction() {
  }

  public DefaultAction(final String text) {
    super(text);
  }

  public DefaultAction(final String text, final String description, final Icon icon) {
    super(text, description, icon);
  }

  protected String getActionId() {
    String actionId = ActionManager.getInstance().getId(this);
    return SvnBar.BUNDLE.getString(actionId);
  }

  /**
   * Equality and hash both rest on the template text, so two instances with the same label count
   * as equal.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof DefaultAction)) {
      return false;
    }

    DefaultAction defaultAction = (DefaultAction) obj;
    String otherText = defaultAction.getTemplatePresentation().getText();
    String text = getTemplatePresentation().getText();
    return text.equals(otherText);
  }

  public int hashCode() {
    String text = getTemplatePresentation().getText();
    return text.hashCode();
  }
}
