// Stand-in for the host IDE's API: the data an action event carries, by id.
package com.intellij.openapi.actionSystem;

public interface DataContext {
  Object getData(String dataId);
}
