// Stand-in for the host IDE's API: the id of one task run of an external build system.
package com.intellij.openapi.externalSystem.model.task;

import java.util.concurrent.atomic.AtomicLong;

public final class ExternalSystemTaskId {
  private static final AtomicLong COUNTER = new AtomicLong();
  private final long id = COUNTER.incrementAndGet();

  public String toString() {
    return "task " + id;
  }
}
