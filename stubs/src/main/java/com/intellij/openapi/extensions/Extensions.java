// Stand-in for the host IDE's API: the extensions that plug-ins register, by extension point name
// ("com.intellij." + the element name in plugin.xml). Each is made when it is first asked for.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Extensions {
  private static final Map<String, List<Bean>> POINTS = new LinkedHashMap<>();

  /** One registration: the attributes of its plugin.xml element and the instance made from them. */
  public static final class Bean {
    private final Map<String, String> attributes;
    private Object instance;

    Bean(Map<String, String> attributes) {
      this.attributes = attributes;
    }

    public String getAttribute(String name) {
      return attributes.get(name);
    }

    /** The object named by "implementation", "implementationClass" or "instance"; with "fieldName", that static field. */
    public synchronized Object getInstance() {
      if (instance == null) {
        String fieldName = attributes.get("fieldName");
        instance = fieldName == null ? PluginLoader.createInstance(getClassName())
                                     : PluginLoader.getStaticField(getClassName(), fieldName);
      }
      return instance;
    }

    String getClassName() {
      return attributes.getOrDefault("implementation", attributes.getOrDefault("implementationClass", attributes.get("instance")));
    }
  }

  public static synchronized void register(String extensionPoint, Map<String, String> attributes) {
    POINTS.computeIfAbsent(extensionPoint, k -> new ArrayList<>()).add(new Bean(attributes));
  }

  public static synchronized List<Bean> getBeans(String extensionPoint) {
    return new ArrayList<>(POINTS.getOrDefault(extensionPoint, List.of()));
  }

  @SuppressWarnings("unchecked")
  public static <T> List<T> getExtensions(String extensionPoint) {
    List<T> result = new ArrayList<>();
    for (Bean bean : getBeans(extensionPoint)) {
      result.add((T)bean.getInstance());
    }
    return result;
  }

  /** Every registered extension that is an instance of the given type, for constructor injection. */
  public static synchronized List<Object> findInstances(Class<?> type) {
    List<Object> result = new ArrayList<>();
    for (List<Bean> beans : POINTS.values()) {
      for (Bean bean : beans) {
        if (bean.instance != null ? type.isInstance(bean.instance) : bean.getClassName() != null && type.isAssignableFrom(PluginLoader.loadClass(bean.getClassName()))) {
          result.add(bean.getInstance());
        }
      }
    }
    return result;
  }
}
