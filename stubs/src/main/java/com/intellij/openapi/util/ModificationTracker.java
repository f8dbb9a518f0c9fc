// Stand-in for the host IDE's API: a counter that grows whenever what it tracks changes.
package com.intellij.openapi.util;

public interface ModificationTracker {
  long getModificationCount();
}
