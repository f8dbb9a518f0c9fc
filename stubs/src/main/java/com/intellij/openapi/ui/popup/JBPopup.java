// Stand-in for the host IDE's API: a popup list to choose from. There is no screen here: a shown popup waits in
// SHOWN until the user's choice is made with choose.
package com.intellij.openapi.ui.popup;

import javax.swing.JList;
import java.util.ArrayList;
import java.util.List;

public class JBPopup {
  /** The popups shown and not yet chosen from, oldest first. */
  public static final List<JBPopup> SHOWN = new ArrayList<>();

  private final JList<?> list;
  private final String title;
  private final Runnable callback;

  JBPopup(JList<?> list, String title, Runnable callback) {
    this.list = list;
    this.title = title;
    this.callback = callback;
  }

  public String getTitle() {
    return title;
  }

  /** The items, as shown. */
  public List<String> getItems() {
    List<String> items = new ArrayList<>();
    for (int i = 0; i < list.getModel().getSize(); i++) {
      items.add(String.valueOf(list.getModel().getElementAt(i)));
    }
    return items;
  }

  public void show() {
    SHOWN.add(this);
  }

  /** The user chooses the item shown as this text. */
  public void choose(String item) {
    SHOWN.remove(this);
    list.setSelectedIndex(getItems().indexOf(item));
    if (callback != null) {
      callback.run();
    }
  }
}
