package org.jetbrains.idea.maven.ext.profiler

import org.jetbrains.idea.maven.project.MavenProject

private const val SUREFIRE_ARTIFACT_ID = "maven-surefire-plugin"

/** A goal of the exec plug-in; exec.args holds the arguments of what it runs. */
sealed class ExecGoal(goalName: String) : MavenProfileableGoal(goalName) {
  override val pluginGroupId = "org.codehaus.mojo"
  override val pluginArtifactId = "exec-maven-plugin"
  override val propertyName = "exec.args"
}

/** Runs a program in a JVM that the exec plug-in starts. */
object ExecExec : ExecGoal("exec:exec") {
  override fun getPluginAnalyzer(mavenProject: MavenProject) = PluginAnalyzer(this, mavenProject, "commandlineArgs")
}

/** Runs a main class in Maven's own JVM, so there is no plug-in configuration to analyze. */
object ExecJava : ExecGoal("exec:java") {
  override fun getPluginAnalyzer(mavenProject: MavenProject): PluginAnalyzer? = null
}

/** A goal whose tests the test plug-in runs in the JVMs it forks; argLine holds their JVM options. */
sealed class TestGoal(goalName: String, override val pluginArtifactId: String) : MavenProfileableGoal(goalName) {
  override val pluginGroupId = "org.apache.maven.plugins"
  override val propertyName = "argLine"
  override fun getPluginAnalyzer(mavenProject: MavenProject) = PluginAnalyzer(this, mavenProject, "argLine")
}

/** The test phase, whose tests Surefire runs. */
object Test : TestGoal("test", SUREFIRE_ARTIFACT_ID)

object TestSurefire : TestGoal("surefire:test", SUREFIRE_ARTIFACT_ID)

object TestFailsafe : TestGoal("failsafe:integration-test", "maven-failsafe-plugin")
