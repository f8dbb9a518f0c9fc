// Stand-in for the host IDE's API: a directory in an artifact's layout.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.CompositePackagingElement;

public class DirectoryPackagingElement extends CompositePackagingElement<Object> {
  public DirectoryPackagingElement(String directoryName) {
    super(directoryName);
  }

  public String toString() {
    return name + "/";
  }
}
