// Stand-in for the host IDE's API: gives the target environment a run of an external build system runs in.
package com.intellij.openapi.externalSystem.service.execution;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.util.PathMapper;

public interface TargetEnvironmentConfigurationProvider {
  TargetEnvironmentConfiguration getEnvironmentConfiguration();

  PathMapper getPathMapper();
}
