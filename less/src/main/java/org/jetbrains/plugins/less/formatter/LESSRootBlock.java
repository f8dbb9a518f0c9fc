/*
 * Top-level formatter block for LESS files. It adds two no-space rules on top of the CSS root
 * block and defers all other pairs to it.
 */
package org.jetbrains.plugins.less.formatter;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.less.LESSElementTypes;

public class LESSRootBlock extends CssFormattingModelBuilder.CssRootBlock {

  protected LESSRootBlock(final ASTNode treeElement,
                        final CssCodeStyleSettings style,
                        final int maxPropertyValueLength,
                        final CssFormattingModelBuilder.CssFormattingExtension extension) {
    super(treeElement, style, maxPropertyValueLength, extension);
  }

  @Override
  public Spacing getSpacing(final Block child1, final Block child2) {
    // Only AST-backed blocks carry element types, so any other pair goes straight to the CSS
    // rules.
    if (child1 instanceof ASTBlock && child2 instanceof ASTBlock) {
      final IElementType elementType1 = ((ASTBlock)child1).getNode().getElementType();
      final IElementType elementType2 = ((ASTBlock)child2).getNode().getElementType();
      // When a LESS_GT_MIXIN node is followed by a semicolon, the semicolon is placed directly
      // after it with no space or line break.
      if (elementType1 == LESSElementTypes.LESS_GT_MIXIN && elementType2 == CssElementTypes.CSS_SEMICOLON) {
        return Spacing.createSpacing(0,0,0,false, 0);
      }
      // Whatever follows a variable-declaration property block is placed directly after it, with
      // no space and without keeping line breaks.
      if (child1 instanceof CssFormattingModelBuilder.CssPropertyBlock) {
        if (((CssFormattingModelBuilder.CssPropertyBlock)child1).getNode().getElementType() == LESSElementTypes.LESS_VARIABLE_DECLARATION) {
          return Spacing.createSpacing(0,0,0,false, 0);
        }
      }
    }
    return super.getSpacing(child1, child2);
  }
}
