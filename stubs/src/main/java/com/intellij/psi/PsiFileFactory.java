// Stand-in for the host IDE's API: makes PSI files from text, choosing the language by the file name's extension or
// the file type given; an XML file holds its text as a JDOM document.
package com.intellij.psi;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlFile;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.StringReader;

public class PsiFileFactory {
  private final Project myProject;

  private PsiFileFactory(Project project) {
    myProject = project;
  }

  public static PsiFileFactory getInstance(Project project) {
    return new PsiFileFactory(project);
  }

  public PsiFile createFileFromText(String name, String text) {
    LanguageFileType fileType = (LanguageFileType)FileTypeManager.getInstance().getFileTypeByFileName(name);
    return LanguageParserDefinitions.INSTANCE.forLanguage(fileType.getLanguage())
      .createFile(new FileViewProvider(myProject, name, text));
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    if (!(fileType instanceof XmlFileType)) {
      return createFileFromText(name, text.toString());
    }
    try {
      return new XmlFile(myProject, name, new SAXBuilder().build(new StringReader(text.toString())));
    }
    catch (JDOMException | IOException e) {
      throw new IllegalArgumentException("Not well-formed XML: " + name, e);
    }
  }
}
