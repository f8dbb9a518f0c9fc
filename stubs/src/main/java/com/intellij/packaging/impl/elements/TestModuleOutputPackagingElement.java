// Stand-in for the host IDE's API: the compiled test classes of a module.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.PackagingElement;

public class TestModuleOutputPackagingElement extends PackagingElement<Object> {
  private final String moduleName;

  public TestModuleOutputPackagingElement(String moduleName) {
    this.moduleName = moduleName;
  }

  public String toString() {
    return "test output of module " + moduleName;
  }
}
