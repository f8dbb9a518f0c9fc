// Stand-in for the host IDE's API: the files of a project library, referred to by name.
package com.intellij.packaging.impl.elements;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementResolvingContext;

public class LibraryPackagingElement extends PackagingElement<Object> {
  private final String libraryName;

  public LibraryPackagingElement(String libraryName) {
    this.libraryName = libraryName;
  }

  public Library findLibrary(PackagingElementResolvingContext context) {
    return context.findLibrary(libraryName);
  }

  public String toString() {
    return "library " + libraryName;
  }
}
