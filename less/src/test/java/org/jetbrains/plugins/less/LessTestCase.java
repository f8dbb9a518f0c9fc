package org.jetbrains.plugins.less;

import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Loads the plug-in as the host does and parses LESS text through what its plugin.xml registers.
 */
public abstract class LessTestCase {
  protected final Project myProject = new Project("test");

  protected LessTestCase() {
    PluginLoader.load("org.jetbrains.plugins.less");
  }

  protected PsiFile parse(String text) {
    return PsiFileFactory.getInstance(myProject).createFileFromText("test.less", text);
  }

  /** The tree as TYPE(children...), leaves as their text, whitespace left out, errors as ERROR:message. */
  protected static String tree(PsiElement element) {
    if (element instanceof PsiErrorElement) {
      return "ERROR:" + ((PsiErrorElement)element).getErrorDescription();
    }
    if (element.getFirstChild() == null) {
      return element.getText();
    }
    return element.getNode().getElementType() + "(" + Arrays.stream(element.getChildren())
      .filter(child -> !(child instanceof PsiWhiteSpace)).map(LessTestCase::tree).collect(Collectors.joining(" ")) + ")";
  }
}
