// Stand-in for the host IDE's API: the settings of a web facet.
package com.intellij.javaee.web.facet;

import com.intellij.javaee.facet.JavaeeFacetConfiguration;

public class WebFacetConfiguration implements JavaeeFacetConfiguration {
}
