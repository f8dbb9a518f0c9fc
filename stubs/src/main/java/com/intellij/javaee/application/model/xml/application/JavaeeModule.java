// Stand-in for the host IDE's API: a <module> of application.xml. Values are the texts of child elements, made when
// set.
package com.intellij.javaee.application.model.xml.application;

import com.intellij.util.xml.GenericDomValue;
import org.jdom.Element;

public class JavaeeModule {
  private final Element element;

  public JavaeeModule(Element element) {
    this.element = element;
  }

  public Web getWeb() {
    return new Web(element);
  }

  public GenericDomValue<String> getEjb() {
    return new Value(element, "ejb");
  }

  public GenericDomValue<String> getJava() {
    return new Value(element, "java");
  }

  /** The <web> element of a module. */
  public static class Web {
    private final Element module;

    Web(Element module) {
      this.module = module;
    }

    public GenericDomValue<String> getWebUri() {
      return new Value(module, "web", "web-uri");
    }

    public GenericDomValue<String> getContextRoot() {
      return new Value(module, "web", "context-root");
    }
  }

  static class Value implements GenericDomValue<String> {
    private final Element parent;
    private final String[] path;

    Value(Element parent, String... path) {
      this.parent = parent;
      this.path = path;
    }

    public String getValue() {
      Element element = parent;
      for (String name : path) {
        element = element == null ? null : element.getChild(name, parent.getNamespace());
      }
      return element == null ? null : element.getTextTrim();
    }

    /**
     * A null value here still makes any missing elements on the path and leaves the last one
     * without text, unlike the IDE's DOM, where setting null removes the tag.
     */
    public void setValue(String value) {
      Element element = parent;
      for (String name : path) {
        Element child = element.getChild(name, parent.getNamespace());
        if (child == null) {
          child = new Element(name, parent.getNamespace());
          element.addContent(child);
        }
        element = child;
      }
      element.setText(value);
    }

    public String getStringValue() {
      return getValue();
    }

    public void setStringValue(String value) {
      setValue(value);
    }
  }
}
