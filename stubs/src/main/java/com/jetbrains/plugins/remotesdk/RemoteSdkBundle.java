// Stand-in for the host IDE's API: the messages of remote SDKs and targets.
package com.jetbrains.plugins.remotesdk;

import com.intellij.CommonBundle;

import java.util.ResourceBundle;

public final class RemoteSdkBundle {
  private RemoteSdkBundle() {
  }

  public static String message(String key, Object... params) {
    return CommonBundle.message(ResourceBundle.getBundle("messages.RemoteSdkBundle"), key, params);
  }
}
