// Stand-in for the host IDE's API: visits packaging elements; returning false stops the walk.
package com.intellij.packaging.impl.artifacts;

import com.intellij.packaging.elements.PackagingElement;

public abstract class PackagingElementProcessor<E extends PackagingElement<?>> {
  public abstract boolean process(E element, PackagingElementPath path);
}
