// Stand-in for the host IDE's Maven plug-in: places in poms to go to: a pom itself, or the <dependency> on an
// artifact in a pom.
package org.jetbrains.idea.maven.navigator;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.util.xml.NanoXmlUtil;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenId;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class MavenNavigationUtil {
  public static Navigatable createNavigatableForPom(Project project, VirtualFile file) {
    return new OpenFileDescriptor(project, file, 0);
  }

  /** The artifact's pom in the local repository, or null. */
  public static VirtualFile getArtifactFile(Project project, MavenId id) {
    File pom = new MavenArtifact(id.getGroupId(), id.getArtifactId(), id.getVersion(), "pom", null, null,
                                 MavenProjectsManager.getInstance(project).getLocalRepository()).getFile();
    return pom != null && pom.isFile() ? new VirtualFile(pom) : null;
  }

  /** The line of the <dependency> on the artifact in the file, or its first line if there is none. */
  public static Navigatable createNavigatableForDependency(Project project, VirtualFile file, MavenArtifact artifact) {
    int[] line = {0};
    try {
      NanoXmlUtil.parse(file.getInputStream(), new NanoXmlUtil.IXMLBuilderAdapter() {
        private final List<String> path = new ArrayList<>();
        private int dependencyLine;

        public void startElement(String name, String nsPrefix, String nsURI, String systemID, int lineNr) {
          path.add(name);
          if (name.equals("dependency")) {
            dependencyLine = lineNr - 1;
          }
        }

        public void addPCData(Reader reader, String systemID, int lineNr) throws IOException {
          boolean inDependency = path.size() > 1 && path.get(path.size() - 2).equals("dependency") && path.get(path.size() - 1).equals("artifactId");
          if (line[0] == 0 && inDependency && new String(FileUtil.adaptiveLoadText(reader)).trim().equals(artifact.getArtifactId())) {
            line[0] = dependencyLine;
          }
        }

        public void endElement(String name, String nsPrefix, String nsURI) {
          path.remove(path.size() - 1);
        }
      });
    }
    catch (IOException e) {
      return createNavigatableForPom(project, file);
    }
    return new OpenFileDescriptor(project, file, line[0]);
  }
}
