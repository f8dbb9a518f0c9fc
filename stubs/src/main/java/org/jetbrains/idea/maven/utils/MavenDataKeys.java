// Stand-in for the host IDE's Maven plug-in: its data keys; MAVEN_PROJECTS_TREE is set when the Maven projects tree
// has the focus.
package org.jetbrains.idea.maven.utils;

import com.intellij.openapi.actionSystem.DataKey;

import javax.swing.JTree;

public class MavenDataKeys {
  public static final DataKey<JTree> MAVEN_PROJECTS_TREE = DataKey.create("MAVEN_PROJECTS_TREE");
}
