// Stand-in for the host IDE's API: diagram helpers.
package com.intellij.diagram;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.ui.popup.JBPopup;

public class Utils {
  public static void showPopupBeneathNode(JBPopup popup, Node node, Graph2DView view) {
    popup.show();
  }
}
