// Stand-in for the host IDE's API: a host and a port.
package com.intellij.execution.target;

public final class HostPort {
  private final String host;
  private final int port;

  public HostPort(String host, int port) {
    this.host = host;
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String toString() {
    return host + ":" + port;
  }
}
