// Stand-in for the host IDE's API: the EAR (Java EE application) facet.
package com.intellij.javaee.application.facet;

import com.intellij.javaee.DeploymentDescriptorsConstants;
import com.intellij.javaee.facet.JavaeeFacet;
import com.intellij.openapi.module.Module;
import com.intellij.util.descriptors.ConfigFile;

public class JavaeeApplicationFacet extends JavaeeFacet {
  public JavaeeApplicationFacet(Module module, String name) {
    super(JavaeeApplicationFacetType.getInstance(), module, name);
  }

  public ConfigFile getApplicationDescriptor() {
    return getDescriptorsContainer().getConfiguration().getConfigFile(DeploymentDescriptorsConstants.APPLICATION_XML_META_DATA);
  }
}
