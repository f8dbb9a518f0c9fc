// Stand-in for the host IDE's API: a kind of library root.
package com.intellij.openapi.roots;

public class OrderRootType {
  public static final OrderRootType CLASSES = new OrderRootType("CLASSES");

  private final String name;

  private OrderRootType(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
