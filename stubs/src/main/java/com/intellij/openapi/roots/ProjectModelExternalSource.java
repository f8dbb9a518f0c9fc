// Stand-in for the host IDE's API: the build system a part of the project model was imported from.
package com.intellij.openapi.roots;

public class ProjectModelExternalSource {
}
