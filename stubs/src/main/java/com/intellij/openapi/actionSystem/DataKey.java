// Stand-in for the host IDE's API: a typed id of data in a DataContext.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
  private final String name;

  private DataKey(String name) {
    this.name = name;
  }

  public static <T> DataKey<T> create(String name) {
    return new DataKey<>(name);
  }

  public String getName() {
    return name;
  }

  public boolean is(String dataId) {
    return name.equals(dataId);
  }

  @SuppressWarnings("unchecked")
  public T getData(DataContext dataContext) {
    return (T)dataContext.getData(name);
  }
}
