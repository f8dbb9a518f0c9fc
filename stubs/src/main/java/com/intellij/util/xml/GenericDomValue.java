// Stand-in for the host IDE's API: the value of an element of an XML model.
package com.intellij.util.xml;

public interface GenericDomValue<T> {
  T getValue();

  void setValue(T value);

  String getStringValue();

  void setStringValue(String value);
}
