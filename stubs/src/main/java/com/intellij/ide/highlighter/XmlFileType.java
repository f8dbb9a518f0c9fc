// Stand-in for the host IDE's API: the XML file type.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public class XmlFileType implements FileType {
  public static final XmlFileType INSTANCE = new XmlFileType();

  public String getName() {
    return "XML";
  }

  public String getDescription() {
    return "XML";
  }

  public String getDefaultExtension() {
    return "xml";
  }

  public Icon getIcon() {
    return null;
  }
}
