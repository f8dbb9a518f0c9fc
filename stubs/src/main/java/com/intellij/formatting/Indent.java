// Stand-in for the host IDE's API: a block's indent relative to its parent: none or one indent level.
package com.intellij.formatting;

public final class Indent {
  private static final Indent NONE = new Indent(false);
  private static final Indent NORMAL = new Indent(true);
  private final boolean myNormal;

  private Indent(boolean normal) {
    myNormal = normal;
  }

  public static Indent getNoneIndent() {
    return NONE;
  }

  public static Indent getNormalIndent() {
    return NORMAL;
  }

  public boolean isNormal() {
    return myNormal;
  }
}
