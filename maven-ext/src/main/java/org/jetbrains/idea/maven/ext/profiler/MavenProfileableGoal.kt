package org.jetbrains.idea.maven.ext.profiler

import org.jetbrains.idea.maven.project.MavenProject

/**
 * Lists all supported Maven goals this plugin is able to measure. Most of the analysis is done by respective [getPluginAnalyzer] instances,
 * which are responsible to overriding all the needed arguments and properties to pass to Maven so that it actually is able to start
 * JVM with a profiler agent. Some goals require different property name modifications. Some plugin versions may not even allow an easy way
 * to add profiler agent to the process Maven starts. In this case, the exception can be thrown, and user should be notified.
 *
 * @property goalName a goal name as would be passed through a command line to Maven by CLI user
 * @property pluginGroupId an artifact group id
 * @property pluginArtifactId an artifact id (e.g. 'exec-maven-plugin')
 * @property propertyName a name of the property to set (plugin dependent)
 */
sealed class MavenProfileableGoal(val goalName: String) {

  abstract val pluginGroupId: String

  abstract val pluginArtifactId: String

  abstract val propertyName: String

  /**
   * Returns null when no analyzer fits this project, leaving only general heuristics.
   */
  abstract fun getPluginAnalyzer(mavenProject: MavenProject): PluginAnalyzer?

  fun getPlugin(mavenProject: MavenProject) = mavenProject.findPlugin(pluginGroupId, pluginArtifactId)

  // is there a stable list?
  companion object {
    // Order matters: the first goal in this list that appears in the command wins, so exec goals
    // take precedence over test goals.
    private val profileableGoals = listOf(ExecExec, ExecJava, Test, TestSurefire, TestFailsafe)

    // Returns null when none of the given goals can be profiled; matching is by exact goal name.
    fun fromList(goals: List<String>): MavenProfileableGoal? = profileableGoals.find { goal -> goal.goalName in goals }
  }
}
