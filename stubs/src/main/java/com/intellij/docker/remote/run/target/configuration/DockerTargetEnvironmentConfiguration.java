// Stand-in for the host IDE's API: a Docker container, as a target environment (data only, nothing connects).
package com.intellij.docker.remote.run.target.configuration;

import com.intellij.execution.target.TargetEnvironmentConfiguration;

public class DockerTargetEnvironmentConfiguration extends TargetEnvironmentConfiguration {
  public DockerTargetEnvironmentConfiguration(String displayName) {
    super(displayName);
  }
}
