// Stand-in for the host IDE's API: a group of actions, such as a toolbar.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends AnAction {
  private final List<AnAction> children = new ArrayList<>();

  public void add(AnAction action) {
    children.add(action);
  }

  public AnAction[] getChildren(AnActionEvent e) {
    return children.toArray(new AnAction[0]);
  }

  public void actionPerformed(AnActionEvent e) {
  }
}
