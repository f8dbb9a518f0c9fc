// Stand-in for the host IDE's API: the settings of a diagram's graph.
package com.intellij.openapi.graph.settings;

public class GraphSettings {
}
