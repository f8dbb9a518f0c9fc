/*
 * Runs Gradle on SSH targets by reusing the local execution-aware lookup and accepting only
 * results whose target configuration is SSH. For SSH targets it wraps the found provider so that
 * the Gradle server binds on the SSH host and the client connects back to that same host. The
 * environment configuration and path mapper pass through unchanged. `prepareExecution` does no
 * work.
 */
package org.jetbrains.idea.gradle.ext.remote.run

import com.intellij.execution.target.HostPort
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTask
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunConfiguration
import com.intellij.openapi.externalSystem.service.execution.TargetEnvironmentConfigurationProvider
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfiguration

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.plugins.gradle.service.execution.GradleExecutionAware
import org.jetbrains.plugins.gradle.service.execution.GradleServerConfigurationProvider
import org.jetbrains.plugins.gradle.service.execution.LocalGradleExecutionAware

@ApiStatus.Internal
internal class GradleOnSshExecutionAware : GradleExecutionAware {

  /**
   * Nothing needs preparing here, so the override just returns Unit.
   */
  override fun prepareExecution(
    task: ExternalSystemTask,
    externalProjectPath: String,
    isPreviewMode: Boolean,
    taskNotificationListener: ExternalSystemTaskNotificationListener,
    project: Project
  ) = Unit

  override fun getEnvironmentConfigurationProvider(
    runConfiguration: ExternalSystemRunConfiguration,
    project: Project
  ): TargetEnvironmentConfigurationProvider? {
    // The lookup goes to a new LocalGradleExecutionAware each call. If it finds nothing, or finds
    // a non-SSH configuration, this returns null.
    val environmentConfigurationProvider = LocalGradleExecutionAware().getEnvironmentConfigurationProvider(runConfiguration, project) ?: return null
    val environmentConfiguration = environmentConfigurationProvider.environmentConfiguration
    if (environmentConfiguration !is SshTargetEnvironmentConfiguration) return null
    return SshEnvironmentConfigurationProvider(project, environmentConfigurationProvider)
  }

  override fun getEnvironmentConfigurationProvider(
    projectPath: String,
    isPreviewMode: Boolean,
    project: Project
  ): TargetEnvironmentConfigurationProvider? {
    // Same SSH-only filtering as the run-configuration overload, keyed by project path and preview
    // mode instead.
    val environmentConfigurationProvider = LocalGradleExecutionAware().getEnvironmentConfigurationProvider(projectPath, isPreviewMode, project) ?: return null
    val environmentConfiguration = environmentConfigurationProvider.environmentConfiguration
    if (environmentConfiguration !is SshTargetEnvironmentConfiguration) return null
    return SshEnvironmentConfigurationProvider(project, environmentConfigurationProvider)
  }

  /**
   * True only when the local lookup finds a provider and its configuration is SSH. It does not
   * build the wrapper.
   */
  override fun isRemoteRun(runConfiguration: ExternalSystemRunConfiguration, project: Project): Boolean {
    val environmentConfigurationProvider = LocalGradleExecutionAware().getEnvironmentConfigurationProvider(runConfiguration, project) ?: return false
    val environmentConfiguration = environmentConfigurationProvider.environmentConfiguration
    return environmentConfiguration is SshTargetEnvironmentConfiguration
  }

  /**
   * Only the two address methods are SSH-specific. They resolve the host from the credentials
   * stored for the given configuration.
   */
  private class SshEnvironmentConfigurationProvider(
    private val project: Project,
    private val environmentConfigurationProvider: TargetEnvironmentConfigurationProvider
  ) : GradleServerConfigurationProvider {
    override fun getEnvironmentConfiguration() = environmentConfigurationProvider.environmentConfiguration
    override fun getPathMapper() = environmentConfigurationProvider.pathMapper
    /**
     * Port 0 lets the server take any free port on the remote host. For an SSH host h the result
     * is HostPort(h, 0).
     */
    override fun getServerBindingAddress(targetEnvironmentConfiguration: TargetEnvironmentConfiguration): HostPort {
      val remoteCredentials = getRemoteCredentials(targetEnvironmentConfiguration)
      val host = remoteCredentials.host
      return HostPort(host, 0)
    }

    /**
     * The host comes from the SSH credentials, and the port comes from where the server actually
     * bound. For example, a server on port 40123 yields HostPort(sshHost, 40123).
     */
    override fun getClientCommunicationAddress(
      targetEnvironmentConfiguration: TargetEnvironmentConfiguration,
      gradleServerHostPort: HostPort
    ): HostPort {
      val remoteCredentials = getRemoteCredentials(targetEnvironmentConfiguration)
      val host = remoteCredentials.host
      return HostPort(host, gradleServerHostPort.port)
    }

    /**
     * The cast throws ClassCastException for any non-SSH configuration. Missing credentials raise
     * IllegalStateException with a message naming the configuration's display name.
     */
    private fun getRemoteCredentials(targetEnvironmentConfiguration: TargetEnvironmentConfiguration): RemoteCredentials {
      val credentials =
        (targetEnvironmentConfiguration as SshTargetEnvironmentConfiguration).findRemoteCredentials(project)
      return credentials ?: error(RemoteSdkBundle.message("no.ssh.configuration.for.0",
        targetEnvironmentConfiguration.displayName))
    }
  }
}
