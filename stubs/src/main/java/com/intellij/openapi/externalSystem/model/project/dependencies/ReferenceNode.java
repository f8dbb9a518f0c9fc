// Stand-in for the host IDE's API: a repeat of a node given in full elsewhere in the report, by its id.
package com.intellij.openapi.externalSystem.model.project.dependencies;

public class ReferenceNode extends DependencyNode {
}
