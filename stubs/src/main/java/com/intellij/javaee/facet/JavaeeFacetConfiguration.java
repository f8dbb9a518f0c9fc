// Stand-in for the host IDE's API: the settings of a Java EE facet.
package com.intellij.javaee.facet;

import com.intellij.facet.FacetConfiguration;

public interface JavaeeFacetConfiguration extends FacetConfiguration {
}
