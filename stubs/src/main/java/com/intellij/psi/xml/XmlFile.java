// Stand-in for the host IDE's API: an XML file, held as a JDOM document rather than a PSI tree (it has no child
// elements and no language); its text is the document printed.
package com.intellij.psi.xml;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.util.IncorrectOperationException;
import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import javax.swing.Icon;

public class XmlFile implements PsiFile {
  private final Project project;
  private final String name;
  private final Document document;
  private Format format = Format.getRawFormat();
  private VirtualFile virtualFile;

  public XmlFile(Project project, String name, Document document) {
    this.project = project;
    this.name = name;
    this.document = document;
  }

  /** The XML file read from this file. */
  public XmlFile(Project project, VirtualFile file, Document document) {
    this(project, file.getName(), document);
    virtualFile = file;
  }

  /** The file it was read from, or null. */
  public VirtualFile getVirtualFile() {
    return virtualFile;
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

  public String getName() {
    return name;
  }

  public FileType getFileType() {
    return XmlFileType.INSTANCE;
  }

  public Language getLanguage() {
    return null;
  }

  public PsiElement findElementAt(int offset) {
    return null;
  }

  public Project getProject() {
    return project;
  }

  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  public PsiElement getParent() {
    return null;
  }

  public PsiElement getFirstChild() {
    return null;
  }

  public PsiElement getLastChild() {
    return null;
  }

  public PsiElement getNextSibling() {
    return null;
  }

  public PsiFile getContainingFile() {
    return this;
  }

  public int getTextOffset() {
    return 0;
  }

  public int getTextLength() {
    return getText().length();
  }

  public ASTNode getNode() {
    return null;
  }

  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  public void acceptChildren(PsiElementVisitor visitor) {
  }

  public PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
    throw new IncorrectOperationException("An XML file held as a document cannot be replaced");
  }

  public boolean isValid() {
    return true;
  }

  public PsiReference[] getReferences() {
    return new PsiReference[0];
  }

  public Icon getIcon(int flags) {
    return null;
  }
}
