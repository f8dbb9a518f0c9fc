package org.jetbrains.idea.plugin.svnbar.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.idea.plugin.svnbar.SvnOptions;
import org.jetbrains.idea.plugin.svnbar.SvnUtils;
import org.jetbrains.idea.plugin.svnbar.ui.SetupDialog;

/**
 * Opens the setup dialog on the bar's options and writes them back on OK.
 */
public class SetupAction extends AnAction {
  public void actionPerformed(AnActionEvent anActionEvent) {
    SvnOptions options = SvnUtils.getSvnBar().getOptions();
    SetupDialog dialog = new SetupDialog();
    dialog.setOptions(options);
    dialog.show();
    if (dialog.isOK()) {
      dialog.getOptions(options);
    }
  }
}
