// Stand-in for the host IDE's API: one subscriber's connection to a message bus.
package com.intellij.util.messages;

import java.lang.invoke.MethodHandle;
import java.util.HashSet;
import java.util.Set;

public class MessageBusConnection {
  private final MessageBus bus;
  private final Set<Topic<?>> topics = new HashSet<>();
  private MessageHandler defaultHandler;

  MessageBusConnection(MessageBus bus) {
    this.bus = bus;
  }

  public void setDefaultHandler(MessageHandler handler) {
    defaultHandler = handler;
  }

  /**
   * Without a default handler, the platform throws IllegalStateException here; this stub
   * subscribes anyway and drops the topic's messages.
   */
  public <L> void subscribe(Topic<L> topic) {
    topics.add(topic);
  }

  public void disconnect() {
    bus.disconnect(this);
  }

  void deliver(Topic<?> topic, MethodHandle event, Object[] params) {
    if (topics.contains(topic) && defaultHandler != null) {
      defaultHandler.handle(event, params);
    }
  }
}
