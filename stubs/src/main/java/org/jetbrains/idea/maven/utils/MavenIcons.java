// Stand-in for the host IDE's Maven plug-in: its icons, as blank placeholder images.
package org.jetbrains.idea.maven.utils;

import com.intellij.util.PlatformIcons;

import javax.swing.Icon;

public class MavenIcons {
  public static final Icon MAVEN_PROJECT_ICON = PlatformIcons.placeholder("Maven project");
}
