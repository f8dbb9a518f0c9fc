// Stand-in for the host IDE's API: a list component.
package com.intellij.ui.components;

import javax.swing.JList;

public class JBList extends JList<Object> {
  public JBList(Object[] items) {
    super(items);
  }
}
