// Stand-in for the host IDE's API: how a diagram is presented; only passed along here.
package com.intellij.diagram;

public interface DiagramPresentationModel {
}
