// Stand-in for the host IDE's API: the relationship the host may draw between two elements by itself.
package com.intellij.diagram;

public interface DiagramRelationshipManager<T> {
  DiagramRelationshipInfo getDependencyInfo(T source, T target, DiagramCategory category);
}
