// Stand-in for the host IDE's API: the messages of remote SDKs and targets.
package com.jetbrains.plugins.remotesdk;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class RemoteSdkBundle {
  private RemoteSdkBundle() {
  }

  public static String message(String key, Object... params) {
    return MessageFormat.format(ResourceBundle.getBundle("messages.RemoteSdkBundle").getString(key), params);
  }
}
