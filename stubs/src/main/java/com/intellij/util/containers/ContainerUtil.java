// Stand-in for the host IDE's API: collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ContainerUtil {
  public static <T, V> List<V> map(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : collection) {
      result.add(mapping.fun(t));
    }
    return result;
  }

  public static <T, V> List<V> map(T[] array, Function<? super T, ? extends V> mapping) {
    return map(Arrays.asList(array), mapping);
  }

  /**
   * Both sources are copied into a new list at once, so later changes to them are not seen; the
   * platform's concat returns a lazy view.
   */
  public static <T> Iterable<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
    List<T> result = new ArrayList<>();
    first.forEach(result::add);
    second.forEach(result::add);
    return result;
  }

  public static <T> T find(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) {
        return t;
      }
    }
    return null;
  }

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }
}
