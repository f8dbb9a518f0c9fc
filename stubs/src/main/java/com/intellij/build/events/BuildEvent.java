// Stand-in for the host IDE's API: an event of a build, as the build tool reports it.
package com.intellij.build.events;

public interface BuildEvent {
  String getMessage();

  long getEventTime();
}
