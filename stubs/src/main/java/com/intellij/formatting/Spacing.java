// Stand-in for the host IDE's API: the whitespace wanted between two blocks.
package com.intellij.formatting;

public final class Spacing {
  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;
  private final boolean myKeepLineBreaks;
  private final int myKeepBlankLines;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    myMinSpaces = minSpaces;
    myMaxSpaces = maxSpaces;
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
  }

  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks,
                                      int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines);
  }

  /**
   * The whitespace to put between the blocks in place of the old one: line feeds (then the indent) if at least
   * minLineFeeds or, if kept, the old ones up to keepBlankLines blank lines; else the old spaces, between the minimum
   * and the maximum (which is never taken below the minimum).
   */
  public String apply(String oldWhitespace, int indent) {
    int oldLineFeeds = (int)oldWhitespace.chars().filter(c -> c == '\n').count();
    int lineFeeds = Math.max(myMinLineFeeds, myKeepLineBreaks ? Math.min(oldLineFeeds, myKeepBlankLines + 1) : 0);
    if (lineFeeds > 0) {
      return "\n".repeat(lineFeeds) + " ".repeat(indent);
    }
    int spaces = Math.min(Math.max(oldWhitespace.length(), myMinSpaces), Math.max(myMaxSpaces, myMinSpaces));
    return " ".repeat(spaces);
  }

  public String toString() {
    return "Spacing(" + myMinSpaces + ", " + myMaxSpaces + ", " + myMinLineFeeds + ", " + myKeepLineBreaks + ", " +
           myKeepBlankLines + ")";
  }
}
