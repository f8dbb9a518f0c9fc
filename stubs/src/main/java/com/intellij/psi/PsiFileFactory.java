// Stand-in for the host IDE's API: makes parsed files from text (XML only).
package com.intellij.psi;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlFile;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.StringReader;

public class PsiFileFactory {
  private static final PsiFileFactory INSTANCE = new PsiFileFactory();

  public static PsiFileFactory getInstance(Project project) {
    return INSTANCE;
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    if (!(fileType instanceof XmlFileType)) {
      throw new UnsupportedOperationException("Only XML files: " + name);
    }
    try {
      return new XmlFile(name, new SAXBuilder().build(new StringReader(text.toString())));
    }
    catch (JDOMException | IOException e) {
      throw new IllegalArgumentException("Not well-formed XML: " + name, e);
    }
  }
}
