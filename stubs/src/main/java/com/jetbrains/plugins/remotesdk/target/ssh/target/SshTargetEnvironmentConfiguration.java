// Stand-in for the host IDE's API: a remote host reached over SSH, as a target environment; its SSH credentials
// are data here (null: none configured), nothing connects.
package com.jetbrains.plugins.remotesdk.target.ssh.target;

import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;

public class SshTargetEnvironmentConfiguration extends TargetEnvironmentConfiguration {
  private final RemoteCredentials credentials;

  public SshTargetEnvironmentConfiguration(String displayName, RemoteCredentials credentials) {
    super(displayName);
    this.credentials = credentials;
  }

  public RemoteCredentials findRemoteCredentials(Project project) {
    return credentials;
  }
}
