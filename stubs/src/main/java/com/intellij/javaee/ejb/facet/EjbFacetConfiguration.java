// Stand-in for the host IDE's API: the settings of an EJB facet.
package com.intellij.javaee.ejb.facet;

import com.intellij.javaee.facet.JavaeeFacetConfiguration;

public class EjbFacetConfiguration implements JavaeeFacetConfiguration {
}
