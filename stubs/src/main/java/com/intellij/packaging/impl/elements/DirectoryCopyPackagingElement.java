// Stand-in for the host IDE's API: the contents of a directory copied into an artifact.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.PackagingElement;

public class DirectoryCopyPackagingElement extends PackagingElement<Object> {
  private final String directoryPath;

  public DirectoryCopyPackagingElement(String directoryPath) {
    this.directoryPath = directoryPath;
  }

  public String toString() {
    return "contents of " + directoryPath;
  }
}
