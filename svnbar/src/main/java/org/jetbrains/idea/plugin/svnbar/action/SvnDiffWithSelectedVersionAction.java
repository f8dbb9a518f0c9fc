/*
 * Compare button whose delegate changes with the configured diff mode, which is read afresh on
 * each lookup so a new setting applies on the next update or click.
 */
package org.jetbrains.idea.plugin.svnbar.action;

import javax.swing.Icon;

import org.jetbrains.idea.plugin.svnbar.SvnBar;
import org.jetbrains.idea.plugin.svnbar.SvnOptions;
import org.jetbrains.idea.plugin.svnbar.SvnUtils;

public class SvnDiffWithSelectedVersionAction extends BasicAction {
  public SvnDiffWithSelectedVersionAction() {
  }

  public SvnDiffWithSelectedVersionAction(final String text) {
    super(text);
  }

  public SvnDiffWithSelectedVersionAction(final String text, final String description, final Icon icon) {
    super(text, description, icon);
  }

  protected String getActionId() {
    SvnBar svnBar = SvnUtils.getSvnBar();
    SvnOptions options = svnBar.getOptions();
    // indexed by DiffMode ordinal
    String[] actions = new String[]{"Compare.Selected", "Compare.LastVersion", "Compare.SameVersion"};
    // The array must list ids in enum declaration order; for example, ordinal 1 picks
    // Compare.LastVersion.
    return actions[options.getDiffMode().ordinal()];
  }
}
