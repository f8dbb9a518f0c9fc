// Stand-in for the host IDE's API: gives where the Gradle server binds in a target environment and where the IDE
// reaches it.
package org.jetbrains.plugins.gradle.service.execution;

import com.intellij.execution.target.HostPort;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.externalSystem.service.execution.TargetEnvironmentConfigurationProvider;

public interface GradleServerConfigurationProvider extends TargetEnvironmentConfigurationProvider {
  HostPort getServerBindingAddress(TargetEnvironmentConfiguration targetEnvironmentConfiguration);

  HostPort getClientCommunicationAddress(TargetEnvironmentConfiguration targetEnvironmentConfiguration, HostPort gradleServerHostPort);
}
