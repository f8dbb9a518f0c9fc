// Stand-in for the host IDE's API: a modification tracker that is told of each change.
package com.intellij.openapi.util;

import java.util.concurrent.atomic.AtomicLong;

public class SimpleModificationTracker implements ModificationTracker {
  private final AtomicLong count = new AtomicLong();

  public long getModificationCount() {
    return count.get();
  }

  public void incModificationCount() {
    count.incrementAndGet();
  }
}
