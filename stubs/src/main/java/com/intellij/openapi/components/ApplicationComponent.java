// Stand-in for the host IDE's API: a component the application creates once at start.
package com.intellij.openapi.components;

public interface ApplicationComponent {
  String getComponentName();

  void initComponent();

  void disposeComponent();
}
