// Stand-in for the host IDE's API: the host's loading of a plug-in. It reads the plug-in's
// META-INF/plugin.xml from the classpath, creates its application components and actions, and registers them and
// its extensions where the code looks them up (Application.getComponent, ActionManager, Extensions).
package com.intellij.ide.plugins;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.extensions.Extensions;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.*;

public final class PluginLoader {
  private static final Set<String> LOADED = new HashSet<>();

  /** Loads the plug-in whose plugin.xml has this id, once. */
  public static synchronized void load(String pluginId) {
    if (LOADED.contains(pluginId)) {
      return;
    }
    try {
      for (URL url : Collections.list(PluginLoader.class.getClassLoader().getResources("META-INF/plugin.xml"))) {
        Element root = new SAXBuilder().build(url).getRootElement();
        // Only this plug-in is loaded; the plug-ins named in its depends elements are not, unlike
        // the host, which loads them first.
        if (pluginId.equals(root.getChildTextTrim("id"))) {
          LOADED.add(pluginId);
          register(root);
          return;
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot load plug-in " + pluginId, e);
    }
    throw new IllegalStateException("No plug-in " + pluginId + " on the classpath");
  }

  @SuppressWarnings("unchecked")
  private static void register(Element root) {
    // Only application components are made here; the host also creates the project-components and
    // module-components of plugin.xml.
    for (Element components : (List<Element>)root.getChildren("application-components")) {
      for (Element component : (List<Element>)components.getChildren("component")) {
        String implementation = component.getChildTextTrim("implementation-class");
        String key = component.getChildTextTrim("interface-class");
        Object instance = createInstance(implementation);
        ApplicationManager.getApplication().registerComponent((Class<Object>)loadClass(key != null ? key : implementation), instance);
        if (instance instanceof ApplicationComponent) {
          ((ApplicationComponent)instance).initComponent();
        }
      }
    }
    for (Element actions : (List<Element>)root.getChildren("actions")) {
      registerActions(actions, null);
    }
    for (Element extensions : (List<Element>)root.getChildren("extensions")) {
      String namespace = extensions.getAttributeValue("defaultExtensionNs", "com.intellij");
      for (Element extension : (List<Element>)extensions.getChildren()) {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (Attribute attribute : (List<Attribute>)extension.getAttributes()) {
          attributes.put(attribute.getName(), attribute.getValue());
        }
        Extensions.register(namespace + "." + extension.getName(), attributes);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static void registerActions(Element parent, DefaultActionGroup group) {
    ActionManager actionManager = ActionManager.getInstance();
    for (Element element : (List<Element>)parent.getChildren()) {
      AnAction action;
      if (element.getName().equals("reference")) {
        action = actionManager.getAction(element.getAttributeValue("ref"));
      }
      else {
        String className = element.getAttributeValue("class");
        if (element.getName().equals("group")) {
          action = className == null ? new DefaultActionGroup() : (AnAction)createInstance(className);
        }
        else if (element.getName().equals("action")) {
          action = (AnAction)createInstance(className);
        }
        else {
          // Other children, such as separator, are skipped; the host puts a separator into the
          // group for it.
          continue;
        }
        action.getTemplatePresentation().setText(element.getAttributeValue("text"));
        action.getTemplatePresentation().setDescription(element.getAttributeValue("description"));
        // An action's add-to-group children are never read, so it joins no group named there; the
        // host adds it to that group.
        actionManager.registerAction(element.getAttributeValue("id"), action);
        if (action instanceof DefaultActionGroup) {
          registerActions(element, (DefaultActionGroup)action);
        }
      }
      if (group != null) {
        group.add(action);
      }
    }
  }

  public static Class<?> loadClass(String className) {
    try {
      return Class.forName(className, true, PluginLoader.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Creates a plug-in class as the host does, non-public ones included. A constructor with parameters gets the
   * registered extensions or application components of its parameter types.
   */
  public static Object createInstance(String className) {
    Constructor<?>[] constructors = loadClass(className).getDeclaredConstructors();
    Arrays.sort(constructors, Comparator.comparingInt(Constructor::getParameterCount));
    for (Constructor<?> constructor : constructors) {
      Object[] arguments = new Object[constructor.getParameterCount()];
      for (int i = 0; i < arguments.length; i++) {
        Class<?> type = constructor.getParameterTypes()[i];
        Object component = ApplicationManager.getApplication().getComponent(type);
        List<Object> found = component != null ? List.of(component) : Extensions.findInstances(type);
        arguments[i] = found.isEmpty() ? null : found.get(0);
        if (arguments[i] == null) {
          arguments = null;
          break;
        }
      }
      if (arguments != null) {
        try {
          constructor.setAccessible(true);
          return constructor.newInstance(arguments);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create " + className, e);
        }
      }
    }
    throw new IllegalStateException("No constructor of " + className + " can be satisfied");
  }

  public static Object getStaticField(String className, String fieldName) {
    try {
      Field field = loadClass(className).getDeclaredField(fieldName);
      field.setAccessible(true);
      return field.get(null);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
