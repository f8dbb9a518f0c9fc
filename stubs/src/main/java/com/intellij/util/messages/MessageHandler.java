// Stand-in for the host IDE's API: receives every message of the topics a connection subscribed to without a
// listener of its own: the listener method called and its arguments.
package com.intellij.util.messages;

import java.lang.invoke.MethodHandle;

public interface MessageHandler {
  void handle(MethodHandle event, Object... params);
}
