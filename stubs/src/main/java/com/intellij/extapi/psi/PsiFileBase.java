// Stand-in for the host IDE's API: the base of a language's PSI file. The file is parsed, through the parser
// definition and tree factory that plugin.xml registers for its language, when its tree is first asked for.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageASTFactory;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.*;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

public abstract class PsiFileBase implements PsiFile {
  private final FileViewProvider myViewProvider;
  private final Language myLanguage;
  private FileElement myTreeElement;

  protected PsiFileBase(FileViewProvider viewProvider, Language language) {
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  public FileElement getNode() {
    // Parsed once and kept: later changes to the contents are never reparsed here, unlike the
    // host.
    if (myTreeElement == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
      PsiBuilderImpl builder = new PsiBuilderImpl(definition, definition.createLexer(getProject()),
                                                  LanguageASTFactory.INSTANCE.forLanguage(myLanguage),
                                                  myViewProvider.getContents());
      myTreeElement = (FileElement)definition.createParser(getProject()).parse(definition.getFileNodeType(), builder);
      myTreeElement.setPsi(this);
    }
    return myTreeElement;
  }

  /** Called after each change of the tree. */
  public void subtreeChanged() {
  }

  public Language getLanguage() {
    return myLanguage;
  }

  public String getName() {
    return myViewProvider.getName();
  }

  public Project getProject() {
    return myViewProvider.getProject();
  }

  public PsiFile getContainingFile() {
    return this;
  }

  /**
   * Null in this stub; the host gives the directory that holds the file.
   */
  public PsiElement getParent() {
    return null;
  }

  public PsiElement[] getChildren() {
    return getNode().getChildren();
  }

  public PsiElement getFirstChild() {
    return getNode().getFirstChild();
  }

  public PsiElement getLastChild() {
    return getNode().getLastChild();
  }

  public PsiElement getNextSibling() {
    return null;
  }

  public String getText() {
    return getNode().getText();
  }

  public int getTextLength() {
    return getNode().getTextLength();
  }

  public int getTextOffset() {
    return 0;
  }

  public PsiElement findElementAt(int offset) {
    TreeElement leaf = getNode().findLeafElementAt(offset);
    return leaf == null ? null : leaf.getPsi();
  }

  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  public void acceptChildren(PsiElementVisitor visitor) {
    getNode().acceptChildren(visitor);
  }

  public PsiElement replace(PsiElement newElement) {
    throw new IncorrectOperationException("A file cannot be replaced");
  }

  /**
   * Always true in this stub; the host's file turns invalid once it is deleted.
   */
  public boolean isValid() {
    return true;
  }

  public PsiReference[] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  public Icon getIcon(int flags) {
    return getFileType().getIcon();
  }
}
