// Stand-in for the host IDE's API: the settings of an EAR facet.
package com.intellij.javaee.application.facet;

import com.intellij.javaee.facet.JavaeeFacetConfiguration;

public class JavaeeApplicationFacetConfiguration implements JavaeeFacetConfiguration {
}
