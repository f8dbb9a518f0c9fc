// Stand-in for the host IDE's Maven plug-in: what dependency types an importer is asked for.
package org.jetbrains.idea.maven.project;

public enum SupportedRequestType {
  FOR_IMPORT, FOR_LEGACY_IMPORT
}
