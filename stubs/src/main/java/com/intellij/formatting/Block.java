// Stand-in for the host IDE's API: a block of the formatting model: a range of text with its indent, its sub-blocks
// and the spacing between them.
package com.intellij.formatting;

import java.util.List;

public interface Block {
  List<Block> getSubBlocks();

  /** The indent relative to the parent block, used when the block starts a line. */
  Indent getIndent();

  /** The spacing between two adjacent sub-blocks, or null to keep the whitespace as it is. */
  Spacing getSpacing(Block child1, Block child2);

  boolean isLeaf();
}
