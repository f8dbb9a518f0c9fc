// Stand-in for the host IDE's API: a start event with its message and time.
package com.intellij.build.events.impl;

import com.intellij.build.events.StartEvent;

public class StartEventImpl implements StartEvent {
  private final String message;
  private final long eventTime;

  public StartEventImpl(String message, long eventTime) {
    this.message = message;
    this.eventTime = eventTime;
  }

  public String getMessage() {
    return message;
  }

  public long getEventTime() {
    return eventTime;
  }
}
