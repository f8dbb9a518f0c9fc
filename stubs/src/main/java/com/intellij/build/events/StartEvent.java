// Stand-in for the host IDE's API: the event that a part of a build (such as a task) started.
package com.intellij.build.events;

public interface StartEvent extends BuildEvent {
}
