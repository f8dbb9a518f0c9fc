// Stand-in for the host IDE's API: the credentials of a remote host.
package com.intellij.remote;

public interface RemoteCredentials {
  String getHost();
}
