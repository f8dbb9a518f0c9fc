// Stand-in for the host IDE's API: the model of application.xml, over its JDOM root element.
package com.intellij.javaee.application.model.xml.application;

import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

public class JavaeeApplication {
  private final Element root;

  public JavaeeApplication(Element root) {
    this.root = root;
  }

  public List<JavaeeModule> getModules() {
    List<JavaeeModule> result = new ArrayList<>();
    for (Object module : root.getChildren("module", root.getNamespace())) {
      result.add(new JavaeeModule((Element)module));
    }
    return result;
  }

  public JavaeeModule addModule() {
    Element module = new Element("module", root.getNamespace());
    root.addContent(module);
    return new JavaeeModule(module);
  }
}
