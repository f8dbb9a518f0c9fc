/*
 * Formatter block for a LESS ruleset. It sets spacing for nested rulesets, parentheses, colons and
 * LESS comments, then defers to the CSS ruleset block.
 */
package org.jetbrains.plugins.less.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;

import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

public class LESSRulesetBlock extends CssFormattingModelBuilder.CssRulesetBlock {
  public LESSRulesetBlock(final ASTNode treeElement,
                  final CssCodeStyleSettings styleSettings,
                  final Indent indent,
                  final int maxPropertyValueLength,
                  final CssFormattingModelBuilder.CssFormattingExtension extension,
                  final Alignment simpleSelectorAlignment) {
    super(treeElement, styleSettings, indent, maxPropertyValueLength, extension, simpleSelectorAlignment);

  }

  @Override
  public Spacing getSpacing(final Block child1, final Block child2) {
    // If either child is not a CssFormatterBlock, null is returned without consulting the CSS
    // rules.
    if (child1 instanceof CssFormattingModelBuilder.CssFormatterBlock && child2 instanceof CssFormattingModelBuilder.CssFormatterBlock) {
      final CssFormattingModelBuilder.CssFormatterBlock b1 = (CssFormattingModelBuilder.CssFormatterBlock)child1;
      final CssFormattingModelBuilder.CssFormatterBlock b2 = (CssFormattingModelBuilder.CssFormatterBlock)child2;
      // This check runs first, so a nested ruleset gets one space, at least one line feed and up
      // to one kept blank line, even when its neighbour is a parenthesis or a comment.
      if (child1 instanceof CssFormattingModelBuilder.CssRulesetBlock || child2 instanceof CssFormattingModelBuilder.CssRulesetBlock) {
        return Spacing.createSpacing(1, 1, 1, true, 1);
      }
      // Parentheses are joined to both neighbours, as in .mixin(@a), with no space and no line
      // break.
      if (b1.getNode().getElementType() == CssElementTypes.CSS_LPAREN ||
          b1.getNode().getElementType() == CssElementTypes.CSS_RPAREN ||
          b2.getNode().getElementType() == CssElementTypes.CSS_LPAREN ||
          b2.getNode().getElementType() == CssElementTypes.CSS_RPAREN) {
        return Spacing.createSpacing(0,0,0,false, 0);
      }
      else if (b2.getNode().getElementType() == CssElementTypes.CSS_COLON) {
        return Spacing.createSpacing(0,0,0,false, 0);
      }
      else if (b1.getNode().getElementType() == LESSTokenTypes.COMMENT) {
        return Spacing.createSpacing(0,0,0,true, 0);
      }
      else if (b2.getNode().getElementType() == LESSTokenTypes.COMMENT) {
        return Spacing.createSpacing(1,0,0,false, 0);
      }
      return super.getSpacing(child1, child2);
    }
    return null;
  }

}
