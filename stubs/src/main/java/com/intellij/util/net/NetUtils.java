// Stand-in for the host IDE's API: network helpers of this machine.
package com.intellij.util.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public final class NetUtils {
  private NetUtils() {
  }

  /** The loopback address of this machine, as text. */
  public static String getLocalHostString() {
    return InetAddress.getLoopbackAddress().getHostAddress();
  }

  /** The preferred port if it is free; else any free port (also when the preferred one is no port at all). */
  public static int tryToFindAvailableSocketPort(int defaultPort) {
    try (ServerSocket socket = new ServerSocket(defaultPort)) {
      return socket.getLocalPort();
    }
    catch (IOException | IllegalArgumentException e) {
      try (ServerSocket socket = new ServerSocket(0)) {
        return socket.getLocalPort();
      }
      catch (IOException e1) {
        return -1;
      }
    }
  }
}
