// Stand-in for the host IDE's API: the settings of a facet.
package com.intellij.facet;

public interface FacetConfiguration {
}
