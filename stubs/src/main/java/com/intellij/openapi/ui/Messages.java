// Stand-in for the host IDE's API: message dialogs; they are printed, so they never block.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.UIManager;

public class Messages {
  public static void showMessageDialog(Project project, String message, String title, Icon icon) {
    System.out.println("[" + title + "] " + message);
  }

  public static Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }
}
