// Stand-in for the host IDE's API: the composites above a visited element, outermost first.
package com.intellij.packaging.impl.artifacts;

import com.intellij.packaging.elements.CompositePackagingElement;

import java.util.List;

public class PackagingElementPath {
  private final List<CompositePackagingElement<?>> parents;

  public PackagingElementPath(List<CompositePackagingElement<?>> parents) {
    this.parents = parents;
  }

  public CompositePackagingElement<?> getLastParent() {
    return parents.isEmpty() ? null : parents.get(parents.size() - 1);
  }
}
