// Stand-in for the host IDE's API: formats a file with the formatting model that plugin.xml registers for its
// language (lang.formatter). Between each two adjacent leaf blocks the whitespace becomes what the innermost block
// holding both asks for; a leaf that starts a line is indented by the indents of the blocks it starts in. An XML file
// held as a document is indented in place.
package com.intellij.psi.codeStyle;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;

import java.util.ArrayList;
import java.util.List;

public class CodeStyleManager {
  private static final LanguageExtension<FormattingModelBuilder> FORMATTERS = new LanguageExtension<>("com.intellij.lang.formatter");

  public static CodeStyleManager getInstance(Project project) {
    return new CodeStyleManager();
  }

  /** The file's text as formatted (the file itself is left as it is). */
  public String reformat(PsiFile file, CodeStyleSettings settings) {
    Block root = FORMATTERS.forLanguage(file.getLanguage()).createModel(file, settings);
    List<Leaf> leaves = new ArrayList<>();
    collectLeaves(root, new ArrayList<>(), 0, 0, settings.INDENT_SIZE, leaves);
    String text = file.getText();
    if (leaves.isEmpty()) {
      return text;
    }
    StringBuilder result = new StringBuilder(text.substring(0, leaves.get(0).myStart));
    for (int i = 0; i < leaves.size(); i++) {
      Leaf leaf = leaves.get(i);
      if (i > 0) {
        Leaf previous = leaves.get(i - 1);
        String whitespace = text.substring(previous.myEnd, leaf.myStart);
        int depth = 0;
        while (previous.myPath.get(depth + 1) == leaf.myPath.get(depth + 1)) {
          depth++;
        }
        Spacing spacing = previous.myPath.get(depth).getSpacing(previous.myPath.get(depth + 1), leaf.myPath.get(depth + 1));
        if (spacing != null) {
          whitespace = spacing.apply(whitespace, leaf.myIndent);
        }
        else if (whitespace.contains("\n")) {
          whitespace = whitespace.substring(0, whitespace.lastIndexOf('\n') + 1) + " ".repeat(leaf.myIndent);
        }
        result.append(whitespace);
      }
      result.append(text, leaf.myStart, leaf.myEnd);
    }
    return result.append(text.substring(leaves.get(leaves.size() - 1).myEnd)).toString();
  }

  /** Formats the element in place (an XML file gets indented). */
  public PsiElement reformat(PsiElement element) {
    if (element instanceof XmlFile) {
      ((XmlFile)element).reformat();
    }
    return element;
  }

  /** lineIndent: the indent of the line if this block's first leaf starts one (the outermost block starting there). */
  private static void collectLeaves(Block block, List<Block> path, int indent, int lineIndent, int indentSize,
                                    List<Leaf> leaves) {
    List<Block> blockPath = new ArrayList<>(path);
    blockPath.add(block);
    if (block.isLeaf()) {
      ASTNode node = ((ASTBlock)block).getNode();
      if (node.getTextLength() > 0) {
        int start = node.getStartOffset();
        leaves.add(new Leaf(start, start + node.getTextLength(), lineIndent, blockPath));
      }
      return;
    }
    int leafCount = leaves.size();
    for (Block child : block.getSubBlocks()) {
      int childIndent = indent + (child.getIndent().isNormal() ? indentSize : 0);
      collectLeaves(child, blockPath, childIndent, leaves.size() == leafCount ? lineIndent : childIndent, indentSize, leaves);
    }
  }

  private static class Leaf {
    private final int myStart;
    private final int myEnd;
    private final int myIndent;
    private final List<Block> myPath;

    Leaf(int start, int end, int indent, List<Block> path) {
      myStart = start;
      myEnd = end;
      myIndent = indent;
      myPath = path;
    }
  }
}
