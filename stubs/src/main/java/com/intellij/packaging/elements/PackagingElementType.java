// Stand-in for the host IDE's API: a kind of packaging element.
package com.intellij.packaging.elements;

public class PackagingElementType<E extends PackagingElement<?>> {
  private final Class<E> elementClass;

  public PackagingElementType(Class<E> elementClass) {
    this.elementClass = elementClass;
  }

  public boolean isOfType(PackagingElement<?> element) {
    return elementClass.isInstance(element);
  }
}
