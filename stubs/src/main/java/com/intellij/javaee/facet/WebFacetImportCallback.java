// Stand-in for the host IDE's API: told when a web facet has been imported.
package com.intellij.javaee.facet;

import com.intellij.openapi.externalSystem.service.project.IdeModifiableModelsProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

public interface WebFacetImportCallback {
  ExtensionPointName<WebFacetImportCallback> EP_NAME = ExtensionPointName.create("com.intellij.javaee.web.webFacetImportCallback");

  void webFacetImported(Module module, IdeModifiableModelsProvider modelsProvider);
}
