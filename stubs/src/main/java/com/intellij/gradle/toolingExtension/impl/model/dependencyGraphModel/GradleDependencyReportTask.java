// Stand-in for the host IDE's API: the Gradle task that writes the dependency report of a project to its
// "outputFile" as JSON, for the configurations listed in "configurations" (all of them when the list is empty).
// GradleTaskManager runs it.
package com.intellij.gradle.toolingExtension.impl.model.dependencyGraphModel;

public class GradleDependencyReportTask {
}
