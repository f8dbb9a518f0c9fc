// Stand-in for the host IDE's API: a parsed XML file, held as a JDOM document; its text is the document printed.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;
import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlFile implements PsiFile {
  private final String name;
  private final Document document;
  private Format format = Format.getRawFormat();

  public XmlFile(String name, Document document) {
    this.name = name;
    this.document = document;
  }

  public String getName() {
    return name;
  }

  public Document getDocument() {
    return document;
  }

  /** From now on the text is indented. */
  public void reformat() {
    format = Format.getPrettyFormat().setIndent("  ");
  }

  public String getText() {
    return new XMLOutputter(format).outputString(document);
  }
}
