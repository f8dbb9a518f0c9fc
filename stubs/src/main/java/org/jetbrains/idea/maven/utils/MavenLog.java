// Stand-in for the host IDE's Maven plug-in: its log.
package org.jetbrains.idea.maven.utils;

import com.intellij.openapi.diagnostic.Logger;

public class MavenLog {
  public static final Logger LOG = Logger.getInstance("#org.jetbrains.idea.maven");
}
