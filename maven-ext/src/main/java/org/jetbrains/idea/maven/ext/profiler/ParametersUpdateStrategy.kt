package org.jetbrains.idea.maven.ext.profiler

import com.intellij.execution.configurations.JavaParameters

sealed class ParametersUpdateStrategy {
  /**
   * Sets the args in the parameter list. What exactly arguments it is, is decided by [doUpdate] producer.
   */
  abstract fun doUpdate(params: JavaParameters, agentArgs: List<String>)


  /**
   * Means that the same JVM is going to be started by Maven, so we can just append args to VM parameters.
   */
  object SameVm : ParametersUpdateStrategy() {
    override fun doUpdate(params: JavaParameters, agentArgs: List<String>) {
      // Appending is enough here because the profiled code runs in the JVM that receives these VM
      // parameters.
      params.vmParametersList.addAll(agentArgs)
    }
  }

  /**
   * Means we have to sneakily supply the [scalar property][propertyName] to Maven that we have picked for the given plugin version.
   */
  data class SingleFork(
    val propertyName: String,
    val replaceExistingValue: Boolean,
    /**
     * Can be `null`, means only general heuristics are applied, and some corner cases are not recognized.
     */
    val pluginAnalyzer: PluginAnalyzer?
  ) : ParametersUpdateStrategy() {
    override fun doUpdate(params: JavaParameters, agentArgs: List<String>) {
      // Without an analyzer the pom checks and patching are skipped, and only the property is
      // written.
      pluginAnalyzer?.apply {
        // Runs before any parameter is changed, so a project that cannot be profiled fails without
        // a half-patched parameter list.
        checkProjectCanBeProfiled()
        patchJavaParametersByPomValues(params)
      }
      val programParametersList = params.programParametersList
      // With replaceExistingValue false, the agent args are merged into an existing property value
      // instead of overwriting it.
      doUpdatePropertyValues(programParametersList, propertyName, agentArgs, replaceExistingValue)
    }
  }

  /**
   * Currently, we can't pass parameters to Surefire/Failsafe when it is going to spawn more than one fork, so notify it as an exception.
   */
  object ManyForks : ParametersUpdateStrategy() {
    override fun doUpdate(params: JavaParameters, agentArgs: List<String>) {
      // Always fails; there is no single forked JVM to carry the agent arguments.
      throw MoreThanOneForkProfilerException()
    }
  }
}
