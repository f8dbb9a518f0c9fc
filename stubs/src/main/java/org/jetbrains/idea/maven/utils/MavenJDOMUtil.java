// Stand-in for the host IDE's Maven plug-in: reads values from Maven XML by '.'-separated paths of child names.
package org.jetbrains.idea.maven.utils;

import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

public class MavenJDOMUtil {
  public static Element findChildByPath(Element element, String path) {
    for (String name : path.split("\\.")) {
      if (element == null) {
        return null;
      }
      element = element.getChild(name, element.getNamespace());
    }
    return element;
  }

  public static String findChildValueByPath(Element element, String path) {
    return findChildValueByPath(element, path, null);
  }

  /** The trimmed text at the path, or the default when there is no element or it is empty. */
  public static String findChildValueByPath(Element element, String path, String defaultValue) {
    Element child = findChildByPath(element, path);
    String value = child == null ? null : child.getTextTrim();
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  public static List<Element> findChildrenByPath(Element element, String path, String childName) {
    Element parent = findChildByPath(element, path);
    List<Element> result = new ArrayList<>();
    if (parent != null) {
      for (Object child : parent.getChildren(childName, parent.getNamespace())) {
        result.add((Element)child);
      }
    }
    return result;
  }
}
