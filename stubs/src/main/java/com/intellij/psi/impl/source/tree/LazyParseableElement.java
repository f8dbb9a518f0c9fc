// Stand-in for the host IDE's API: a node whose content is parsed when it is first needed.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

public class LazyParseableElement extends CompositeElement {
  public LazyParseableElement(IElementType type) {
    super(type);
  }
}
