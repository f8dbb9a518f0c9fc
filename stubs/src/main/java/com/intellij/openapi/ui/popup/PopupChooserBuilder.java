// Stand-in for the host IDE's API: builds a popup that chooses from a list.
package com.intellij.openapi.ui.popup;

import javax.swing.JList;

public class PopupChooserBuilder {
  private final JList<?> list;
  private String title;
  private Runnable callback;

  PopupChooserBuilder(JList<?> list) {
    this.list = list;
  }

  public PopupChooserBuilder setTitle(String title) {
    this.title = title;
    return this;
  }

  /** Run when an item has been chosen; the list's selection is that item. */
  public PopupChooserBuilder setItemChoosenCallback(Runnable callback) {
    this.callback = callback;
    return this;
  }

  public JBPopup createPopup() {
    return new JBPopup(list, title, callback);
  }
}
