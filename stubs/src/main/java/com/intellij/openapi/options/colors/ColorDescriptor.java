// Stand-in for the host IDE's API: a plain colour as a colour settings page lists it.
package com.intellij.openapi.options.colors;

public final class ColorDescriptor {
}
