// Stand-in for the host IDE's API: the Gradle tasks that the last import of each linked Gradle project found.
package org.jetbrains.plugins.gradle.util

import com.intellij.openapi.project.Project
import com.intellij.util.containers.MultiMap
import java.util.Collections
import java.util.WeakHashMap

private val lastImport = Collections.synchronizedMap(WeakHashMap<Project, MutableMap<String, MultiMap<String, GradleTaskData>>>())

/** The tasks by linked project path, each under the path of the Gradle project that holds it. */
fun getGradleTasks(project: Project): Map<String, MultiMap<String, GradleTaskData>> = lastImport[project].orEmpty()

/** What the import of the linked Gradle project at [projectPath] leaves behind. */
fun setGradleTasks(project: Project, projectPath: String, tasks: List<GradleTaskData>) {
  val byGradleProject = MultiMap<String, GradleTaskData>()
  tasks.forEach { byGradleProject.putValue(it.fqnTaskName.substringBeforeLast(':'), it) }
  lastImport.getOrPut(project) { HashMap() }[projectPath] = byGradleProject
}
