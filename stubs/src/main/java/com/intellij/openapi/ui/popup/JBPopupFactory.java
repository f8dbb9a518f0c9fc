// Stand-in for the host IDE's API: makes popups.
package com.intellij.openapi.ui.popup;

import javax.swing.JList;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public PopupChooserBuilder createListPopupBuilder(JList<?> list) {
    return new PopupChooserBuilder(list);
  }
}
