// Stand-in for the host IDE's API: the state of a diagram's presentation; only passed along here.
package com.intellij.diagram.presentation;

public interface DiagramState {
}
