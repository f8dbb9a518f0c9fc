package org.jetbrains.idea.maven.ext.profiler

import org.jetbrains.idea.maven.project.MavenProject

private const val EXEC_PLUGIN_GROUP_ID = "org.codehaus.mojo"
private const val EXEC_PLUGIN_ARTIFACT_ID = "exec-maven-plugin"
private const val MAVEN_PLUGINS_GROUP_ID = "org.apache.maven.plugins"
private const val SUREFIRE_ARTIFACT_ID = "maven-surefire-plugin"

/** Runs a program in a JVM that the exec plug-in starts; exec.args holds its arguments. */
object ExecExec : MavenProfileableGoal("exec:exec") {
  override val pluginGroupId = EXEC_PLUGIN_GROUP_ID
  override val pluginArtifactId = EXEC_PLUGIN_ARTIFACT_ID
  override val propertyName = "exec.args"
  override fun getPluginAnalyzer(mavenProject: MavenProject) = PluginAnalyzer(this, mavenProject, "commandlineArgs")
}

/** Runs a main class in Maven's own JVM, so there is no plug-in configuration to analyze. */
object ExecJava : MavenProfileableGoal("exec:java") {
  override val pluginGroupId = EXEC_PLUGIN_GROUP_ID
  override val pluginArtifactId = EXEC_PLUGIN_ARTIFACT_ID
  override val propertyName = "exec.args"
  override fun getPluginAnalyzer(mavenProject: MavenProject): PluginAnalyzer? = null
}

/** The test phase, whose tests Surefire runs in the JVMs it forks; argLine holds their JVM options. */
object Test : MavenProfileableGoal("test") {
  override val pluginGroupId = MAVEN_PLUGINS_GROUP_ID
  override val pluginArtifactId = SUREFIRE_ARTIFACT_ID
  override val propertyName = "argLine"
  override fun getPluginAnalyzer(mavenProject: MavenProject) = PluginAnalyzer(this, mavenProject, "argLine")
}

object TestSurefire : MavenProfileableGoal("surefire:test") {
  override val pluginGroupId = MAVEN_PLUGINS_GROUP_ID
  override val pluginArtifactId = SUREFIRE_ARTIFACT_ID
  override val propertyName = "argLine"
  override fun getPluginAnalyzer(mavenProject: MavenProject) = PluginAnalyzer(this, mavenProject, "argLine")
}

object TestFailsafe : MavenProfileableGoal("failsafe:integration-test") {
  override val pluginGroupId = MAVEN_PLUGINS_GROUP_ID
  override val pluginArtifactId = "maven-failsafe-plugin"
  override val propertyName = "argLine"
  override fun getPluginAnalyzer(mavenProject: MavenProject) = PluginAnalyzer(this, mavenProject, "argLine")
}
