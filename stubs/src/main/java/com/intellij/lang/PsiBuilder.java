// Stand-in for the host IDE's API: the token stream a parser reads (whitespace and comments skipped) and the markers
// it sets to build the tree.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface PsiBuilder {
  /** The current token's type, or null at the end. */
  IElementType getTokenType();

  String getTokenText();

  void advanceLexer();

  boolean eof();

  /** The type of the token this many tokens away, whitespace and comments included (negative: backwards). */
  IElementType rawLookup(int steps);

  /** The type of the token this many tokens ahead, whitespace and comments skipped. */
  IElementType lookAhead(int steps);

  int getCurrentOffset();

  Marker mark();

  /** Leaves an empty error element here. */
  void error(String message);

  ASTNode getTreeBuilt();

  interface Marker {
    /** Closes the node of this type over the tokens taken since the marker was set. */
    void done(IElementType type);

    /** Closes the marker as an error element holding the tokens taken since it was set. */
    void error(String message);

    void drop();

    /** A new marker that starts where this one starts. */
    Marker precede();

    /** Goes back to where the marker was set and forgets everything done since. */
    void rollbackTo();
  }
}
