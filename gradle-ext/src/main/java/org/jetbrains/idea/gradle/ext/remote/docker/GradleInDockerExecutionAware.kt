/*
 * Lets Gradle runs target a Docker environment. It asks LocalGradleExecutionAware for the run's
 * environment provider and accepts it only when its configuration is a
 * DockerTargetEnvironmentConfiguration. Accepted providers are wrapped in a
 * GradleServerConfigurationProvider that passes configuration and path mapping through unchanged.
 * The wrapper adds the addresses the Gradle server binds to and the client connects to.
 */
package org.jetbrains.idea.gradle.ext.remote.docker

import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.execution.target.HostPort
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTask
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration
import com.intellij.openapi.externalSystem.service.execution.TargetEnvironmentConfigurationProvider
import com.intellij.openapi.project.Project
import com.intellij.util.PathMapper
import com.intellij.util.net.NetUtils
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.plugins.gradle.service.execution.GradleExecutionAware
import org.jetbrains.plugins.gradle.service.execution.GradleServerConfigurationProvider
import org.jetbrains.plugins.gradle.service.execution.LocalGradleExecutionAware

@ApiStatus.Internal
internal class GradleInDockerExecutionAware : GradleExecutionAware {
  override fun prepareExecution(
    task: ExternalSystemTask,
    externalProjectPath: String,
    isPreviewMode: Boolean,
    taskNotificationListener: ExternalSystemTaskNotificationListener,
    project: Project,
  ) {

  }


  /**
   * Returns null when no provider exists or its configuration is not Docker, so only Docker
   * targets get the wrapper.
   */
  override fun getEnvironmentConfigurationProvider(
    runConfiguration: ExternalSystemRunConfiguration,
    project: Project
  ): TargetEnvironmentConfigurationProvider? {
    val environmentConfigurationProvider =
      LocalGradleExecutionAware().getEnvironmentConfigurationProvider(runConfiguration, project) ?: return null

    if (environmentConfigurationProvider.getEnvironmentConfiguration() is DockerTargetEnvironmentConfiguration)
      return DockerEnvironmentConfigurationProvider(environmentConfigurationProvider)
    return null
  }

  /**
   * Same Docker check as the run-configuration overload, keyed by project path and preview mode.
   */
  override fun getEnvironmentConfigurationProvider(
    projectPath: String,
    isPreviewMode: Boolean,
    project: Project
  ): TargetEnvironmentConfigurationProvider? {
    val environmentConfigurationProvider =
      LocalGradleExecutionAware().getEnvironmentConfigurationProvider(projectPath, isPreviewMode, project) ?: return null
    if (environmentConfigurationProvider.getEnvironmentConfiguration() is DockerTargetEnvironmentConfiguration)
      return DockerEnvironmentConfigurationProvider(environmentConfigurationProvider)
    return null
  }

  /**
   * A run counts as remote only when its resolved target is Docker; a missing provider gives
   * false.
   */
  override fun isRemoteRun(runConfiguration: ExternalSystemRunConfiguration, project: Project): Boolean {
    val environmentConfigurationProvider =
      LocalGradleExecutionAware().getEnvironmentConfigurationProvider(runConfiguration, project) ?: return false
    val environmentConfiguration = environmentConfigurationProvider.getEnvironmentConfiguration()
    return environmentConfiguration is DockerTargetEnvironmentConfiguration
  }

  /**
   * Configuration and path mapper come straight from the wrapped provider; only the two address
   * methods add behaviour.
   */
  private class DockerEnvironmentConfigurationProvider(private val environmentConfigurationProvider: TargetEnvironmentConfigurationProvider) :
    GradleServerConfigurationProvider {
    override fun getEnvironmentConfiguration(): TargetEnvironmentConfiguration {
      return environmentConfigurationProvider.getEnvironmentConfiguration()
    }

    override fun getPathMapper(): PathMapper? {
      return environmentConfigurationProvider.getPathMapper()
    }

    /**
     * The port is found through NetUtils, tried from 12345, and the host is left as an empty
     * string.
     */
    override fun getServerBindingAddress(targetEnvironmentConfiguration: TargetEnvironmentConfiguration): HostPort {
      return HostPort("", NetUtils.tryToFindAvailableSocketPort(12345))
    }

    override fun getClientCommunicationAddress(
      targetEnvironmentConfiguration: TargetEnvironmentConfiguration,
      gradleServerHostPort: HostPort
    ): HostPort {
      // The client uses the local host string with the same port the server was bound to, so both
      // sides agree on the port.
      return HostPort(NetUtils.getLocalHostString(), gradleServerHostPort.port)
    }
  }
}
