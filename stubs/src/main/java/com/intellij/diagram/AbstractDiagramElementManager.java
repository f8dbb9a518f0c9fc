// Stand-in for the host IDE's API: the base of element managers.
package com.intellij.diagram;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
}
