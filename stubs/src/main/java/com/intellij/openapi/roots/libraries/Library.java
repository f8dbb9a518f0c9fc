// Stand-in for the host IDE's API: a project library, a name with root URLs of each kind.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Library {
  private final String name;
  private final Map<OrderRootType, List<String>> roots = new LinkedHashMap<>();

  public Library(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addRoot(String url, OrderRootType type) {
    roots.computeIfAbsent(type, k -> new ArrayList<>()).add(url);
  }

  public String[] getUrls(OrderRootType type) {
    return roots.getOrDefault(type, List.of()).toArray(new String[0]);
  }
}
