// Stand-in for the host IDE's API: the parsed form of files; here only XML files, read into a JDOM document.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlFile;
import org.jdom.input.SAXBuilder;

public class PsiManager {
  private final Project project;

  private PsiManager(Project project) {
    this.project = project;
  }

  public static PsiManager getInstance(Project project) {
    return new PsiManager(project);
  }

  /** The XML file, or null for another kind of file or one that cannot be read. */
  public PsiFile findFile(VirtualFile file) {
    try {
      return file.getName().endsWith(".xml") ? new XmlFile(project, file, new SAXBuilder().build(file.toNioPath().toFile())) : null;
    }
    catch (Exception e) {
      return null;
    }
  }
}
