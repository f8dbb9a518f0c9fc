package org.jetbrains.idea.maven.ext.profiler

import com.intellij.execution.configurations.JavaParameters
import org.jdom.Element
import org.jetbrains.idea.maven.project.MavenProject

/**
 * Reads how the pom configures the plug-in of a goal: how many JVMs it forks, whether the goal's property reaches
 * the JVM through the plug-in's [parameterName], and the value the pom gives the property.
 */
class PluginAnalyzer(
  private val goal: MavenProfileableGoal,
  private val mavenProject: MavenProject,
  private val parameterName: String,
) {
  private val configuration: Element?
    get() = goal.getPlugin(mavenProject)?.configurationElement

  private val pomValue: String?
    get() = mavenProject.properties[goal.propertyName]

  /**
   * The plug-in's forkCount ("1.5C" is per CPU core), 1 when the pom does not set it.
   */
  fun forkCount(): Int {
    val forkCount = configuration?.getChildTextTrim("forkCount") ?: return 1
    if (!forkCount.endsWith("C")) return forkCount.toInt()
    return (forkCount.dropLast(1).toFloat() * Runtime.getRuntime().availableProcessors()).toInt()
  }

  /**
   * Throws when the pom sets the plug-in's parameter without the property, since the property then never reaches the JVM.
   */
  fun checkProjectCanBeProfiled() {
    val configured = configuration?.getChildTextTrim(parameterName) ?: return
    val property = goal.propertyName
    // The pom's own value of the property stands in the configuration in place of ${property}.
    check("\${$property}" in configured || "@{$property}" in configured || pomValue?.let { it in configured } == true) {
      "The <$parameterName> of ${goal.pluginArtifactId} in ${mavenProject.file} does not use \${$property}, so the profiler agent can't reach the JVM it starts"
    }
  }

  /**
   * Puts the value the pom gives the property on Maven's command line, unless that sets it already, so the agent
   * arguments are added to it: the pom's property, or the arguments that exec:exec's configuration lists, which the
   * property replaces.
   */
  fun patchJavaParametersByPomValues(params: JavaParameters) {
    val prefix = "-D${goal.propertyName}="
    if (params.programParametersList.list.any { it.startsWith(prefix) }) return
    val value = pomValue ?: configuredArguments() ?: return
    params.programParametersList.add(prefix + value)
  }

  private fun configuredArguments(): String? {
    val arguments = configuration?.getChild("arguments") ?: return null
    return arguments.children.joinToString(" ") {
      it as Element
      if (it.name == "classpath") "%classpath" else it.textTrim
    }
  }
}
