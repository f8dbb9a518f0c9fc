// Stand-in for the host IDE's API: the application servers installed; the stand-in has none.
package com.intellij.javaee.openapi.ex;

import com.intellij.javaee.appServerIntegrations.AppServerIntegration;

import java.util.Collection;
import java.util.List;

public class AppServerIntegrationsManager {
  private static final AppServerIntegrationsManager INSTANCE = new AppServerIntegrationsManager();

  public static AppServerIntegrationsManager getInstance() {
    return INSTANCE;
  }

  public Collection<AppServerIntegration> getAllIntegrations() {
    return List.of();
  }
}
