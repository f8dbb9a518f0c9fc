// Stand-in for the host IDE's API: blocks that share an alignment line up in a column (the stand-in formatter
// does not line them up).
package com.intellij.formatting;

public final class Alignment {
  private Alignment() {
  }

  public static Alignment createAlignment(boolean allowBackwardShift) {
    return new Alignment();
  }
}
