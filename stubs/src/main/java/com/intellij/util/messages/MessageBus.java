// Stand-in for the host IDE's API: a project's message bus. A message published on a topic is delivered at once to
// every connection subscribed to it.
package com.intellij.util.messages;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
  private final List<MessageBusConnection> connections = new CopyOnWriteArrayList<>();

  public MessageBusConnection connect() {
    MessageBusConnection connection = new MessageBusConnection(this);
    connections.add(connection);
    return connection;
  }

  void disconnect(MessageBusConnection connection) {
    connections.remove(connection);
  }

  /** A listener whose every call is delivered to the topic's subscribers. */
  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> listenerClass = topic.getListenerClass();
    return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return method.invoke(this, args);
      }
      MethodHandle event = MethodHandles.publicLookup().unreflect(method);
      for (MessageBusConnection connection : connections) {
        connection.deliver(topic, event, args == null ? new Object[0] : args);
      }
      return null;
    }));
  }
}
