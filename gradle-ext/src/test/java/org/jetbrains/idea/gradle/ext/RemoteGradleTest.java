/*
 * Tests the two execution-aware extensions that run Gradle on a Docker or an SSH target. aware()
 * loads the plugin, points the shared run configuration at /app, records the target environment
 * for /app and picks an extension by its class's simple name. Each test then asks whether the run
 * is remote and reads the server and client addresses from the configuration provider the
 * extension returns. A target of the other kind leaves an extension inactive, with no provider.
 */
package org.jetbrains.idea.gradle.ext;

import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration;
import com.intellij.execution.target.HostPort;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.net.NetUtils;
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetEnvironmentConfiguration;
import org.jetbrains.plugins.gradle.service.execution.GradleExecutionAware;
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration;
import org.jetbrains.plugins.gradle.service.execution.GradleServerConfigurationProvider;
import org.jetbrains.plugins.gradle.service.execution.LocalGradleExecutionAware;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RemoteGradleTest {
  private final Project project = new Project("gradle-app");
  private final GradleRunConfiguration configuration = new GradleRunConfiguration(project, "app build");

  private GradleExecutionAware aware(String name, TargetEnvironmentConfiguration target) {
    PluginLoader.load("org.jetbrains.idea.gradle.ext");
    configuration.getSettings().setExternalProjectPath("/app");
    // The target is recorded for the project and the path /app, so a query for /local finds none.
    LocalGradleExecutionAware.setTargetEnvironment(project, "/app", target);
    // The extension is picked by simple class name; orElseThrow fails the test if the plugin does
    // not register it.
    return ExtensionPointName.<GradleExecutionAware>create("org.jetbrains.plugins.gradle.executionAware").getExtensionList().stream()
      .filter(aware -> aware.getClass().getSimpleName().equals(name)).findFirst().orElseThrow();
  }

  @Test
  void dockerServerAndClientShareAFreeLocalPort() {
    TargetEnvironmentConfiguration docker = new DockerTargetEnvironmentConfiguration("container");
    GradleExecutionAware aware = aware("GradleInDockerExecutionAware", docker);
    assertTrue(aware.isRemoteRun(configuration, project));
    // This overload takes the run configuration; the SSH test below uses the one taking a path, a
    // boolean and the project.
    var provider = (GradleServerConfigurationProvider)aware.getEnvironmentConfigurationProvider(configuration, project);
    assertSame(docker, provider.getEnvironmentConfiguration());
    // The Docker server binds with an empty host and a port above zero.
    HostPort server = provider.getServerBindingAddress(docker);
    assertEquals("", server.getHost());
    assertTrue(server.getPort() > 0);
    HostPort client = provider.getClientCommunicationAddress(docker, server);
    // The client connects through the local host string on the server's own port, so both ends
    // must agree on that port.
    assertEquals(NetUtils.getLocalHostString(), client.getHost());
    assertEquals(server.getPort(), client.getPort());
  }

  @Test
  void sshServerAndClientUseTheSshHost() {
    // The supplier gives the SSH host name that both addresses use.
    TargetEnvironmentConfiguration ssh = new SshTargetEnvironmentConfiguration("build", () -> "build.example");
    GradleExecutionAware aware = aware("GradleOnSshExecutionAware", ssh);
    assertTrue(aware.isRemoteRun(configuration, project));
    var provider = (GradleServerConfigurationProvider)aware.getEnvironmentConfigurationProvider("/app", false, project);
    HostPort server = provider.getServerBindingAddress(ssh);
    // The server binds on the SSH host with port 0.
    assertEquals("build.example:0", server.toString());
    // The client keeps the server's port, here 4711, and replaces its empty host with the SSH
    // host.
    assertEquals("build.example:4711", provider.getClientCommunicationAddress(ssh, new HostPort("", 4711)).toString());
  }

  @Test
  void sshWithoutCredentialsFailsWithTheTargetName() {
    TargetEnvironmentConfiguration ssh = new SshTargetEnvironmentConfiguration("build", null);
    var provider = (GradleServerConfigurationProvider)aware("GradleOnSshExecutionAware", ssh).getEnvironmentConfigurationProvider(configuration, project);
    // With a null host supplier, asking for the server address throws IllegalStateException, and
    // the message quotes the target name in single quotes.
    IllegalStateException e = assertThrows(IllegalStateException.class, () -> provider.getServerBindingAddress(ssh));
    assertTrue(e.getMessage().contains("'build'"), e.getMessage());
  }

  @Test
  void eachLeavesOtherTargetsAndLocalRunsAlone() {
    // The Docker extension given an SSH target reports a local run and returns no provider; the
    // SSH extension given a Docker target does the same.
    GradleExecutionAware docker = aware("GradleInDockerExecutionAware", new SshTargetEnvironmentConfiguration("build", () -> "build.example"));
    assertFalse(docker.isRemoteRun(configuration, project));
    assertNull(docker.getEnvironmentConfigurationProvider(configuration, project));
    GradleExecutionAware ssh = aware("GradleOnSshExecutionAware", new DockerTargetEnvironmentConfiguration("container"));
    assertFalse(ssh.isRemoteRun(configuration, project));
    assertNull(ssh.getEnvironmentConfigurationProvider("/app", false, project));
    // No target is recorded for /local, so there is no provider for it either.
    assertNull(ssh.getEnvironmentConfigurationProvider("/local", false, project));
  }
}
