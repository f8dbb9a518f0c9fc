// Stand-in for the host IDE's API: the XML model of a whole file.
package com.intellij.util.xml;

public class DomFileElement<T> {
  private final T rootElement;

  DomFileElement(T rootElement) {
    this.rootElement = rootElement;
  }

  public T getRootElement() {
    return rootElement;
  }
}
