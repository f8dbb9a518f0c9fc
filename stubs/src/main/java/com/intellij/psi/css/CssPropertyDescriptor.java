// Stand-in for the host IDE's API: what the CSS plug-in knows of a property.
package com.intellij.psi.css;

public interface CssPropertyDescriptor {
  String getPropertyName();

  /** The keyword values the property takes. */
  String[] getValues();
}
