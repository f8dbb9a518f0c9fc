// Stand-in for the host IDE's API: an event of a process's life.
package com.intellij.execution.process;

public class ProcessEvent {
}
