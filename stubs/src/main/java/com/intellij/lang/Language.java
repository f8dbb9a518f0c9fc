// Stand-in for the host IDE's API: a language, registered by its class when its instance is made.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<Class<? extends Language>, Language> INSTANCES = new ConcurrentHashMap<>();
  private final String myID;

  protected Language(String id) {
    myID = id;
    INSTANCES.put(getClass(), this);
  }

  /** The registered instance of the class; the class is initialized first, so its INSTANCE field is made. */
  public static <T extends Language> T findInstance(Class<T> klass) {
    try {
      Class.forName(klass.getName(), true, klass.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    return klass.cast(INSTANCES.get(klass));
  }

  public String getID() {
    return myID;
  }

  public String toString() {
    return "Language: " + myID;
  }
}
