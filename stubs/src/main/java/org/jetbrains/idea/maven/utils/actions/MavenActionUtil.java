// Stand-in for the host IDE's Maven plug-in: the Maven project an action works on: the one of the selected file.
package org.jetbrains.idea.maven.utils.actions;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

public class MavenActionUtil {
  public static MavenProject getMavenProject(DataContext context) {
    Project project = CommonDataKeys.PROJECT.getData(context);
    VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(context);
    if (project == null || file == null) {
      return null;
    }
    for (MavenProject mavenProject : MavenProjectsManager.getInstance(project).getProjects()) {
      if (mavenProject.getFile().getPath().equals(file.getPath())) {
        return mavenProject;
      }
    }
    return null;
  }
}
