// Stand-in for the host IDE's API: the host's own version-control actions that plug-in actions hand over
// to. Each is registered under its id, prints and records that it ran, and is enabled only where it can work: one
// that works on a file needs a file selected (data "virtualFile").
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class HostAction extends AnAction {
  /** The ids of the host actions that ran, in order. */
  public static final List<String> PERFORMED = new ArrayList<>();

  private static final String[] PROJECT_ACTIONS = {"Vcs.Commit", "Vcs.Update", "Vcs.Checkout", "Vcs.ConfigureRoots", "Vcs.Browse"};
  private static final String[] FILE_ACTIONS = {"Vcs.Add", "Vcs.Remove", "Vcs.Revert", "Vcs.Annotate", "Vcs.ShowHistory",
    "Vcs.ShowProperties", "Compare.Selected", "Compare.SameVersion", "Compare.LastVersion"};

  private final String id;
  private final boolean needsFile;

  private HostAction(String id, boolean needsFile) {
    super(id);
    this.id = id;
    this.needsFile = needsFile;
  }

  static void registerAll(ActionManager actionManager) {
    for (String id : PROJECT_ACTIONS) {
      actionManager.registerAction(id, new HostAction(id, false));
    }
    for (String id : FILE_ACTIONS) {
      actionManager.registerAction(id, new HostAction(id, true));
    }
  }

  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(!needsFile || e.getDataContext().getData("virtualFile") != null);
  }

  public void actionPerformed(AnActionEvent e) {
    System.out.println("  host action ran: " + id);
    PERFORMED.add(id);
  }
}
