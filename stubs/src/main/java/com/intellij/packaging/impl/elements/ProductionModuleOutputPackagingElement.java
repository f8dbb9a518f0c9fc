// Stand-in for the host IDE's API: the compiled classes of a module.
package com.intellij.packaging.impl.elements;

import com.intellij.packaging.elements.PackagingElement;

public class ProductionModuleOutputPackagingElement extends PackagingElement<Object> {
  private final String moduleName;

  public ProductionModuleOutputPackagingElement(String moduleName) {
    this.moduleName = moduleName;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String toString() {
    return "output of module " + moduleName;
  }
}
