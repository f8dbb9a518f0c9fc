// Stand-in for the host IDE's API: a modal dialog with OK and Cancel. Its window is made only in show(), so
// a dialog can be built and filled without a display; with none, show() says so and returns as cancelled.
package com.intellij.openapi.ui;

import javax.swing.*;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  private final JPanel contentPanel = new JPanel(new BorderLayout());
  private String title;
  private JDialog dialog;
  private int exitCode = CANCEL_EXIT_CODE;

  /**
   * This stub ignores canBeParent, unlike the IDE's DialogWrapper, which uses it.
   */
  protected DialogWrapper(boolean canBeParent) {
  }

  protected abstract JComponent createCenterPanel();

  protected void init() {
    contentPanel.add(createCenterPanel(), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> doOKAction());
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> doCancelAction());
    buttons.add(ok);
    buttons.add(cancel);
    contentPanel.add(buttons, BorderLayout.SOUTH);
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void show() {
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("No display: the dialog is not shown (closed as cancelled)");
      return;
    }
    dialog = new JDialog((java.awt.Frame)null, title, true);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) {
        doCancelAction();
      }
    });
    dialog.setContentPane(contentPanel);
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
  }

  public JComponent getContentPanel() {
    return contentPanel;
  }

  public Window getWindow() {
    return dialog;
  }

  public void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    this.exitCode = exitCode;
    if (dialog != null) {
      dialog.dispose();
    }
  }

  public int getExitCode() {
    return exitCode;
  }

  public boolean isOK() {
    return exitCode == OK_EXIT_CODE;
  }
}
