// Stand-in for the host IDE's API: the kinds of line separator.
package com.intellij.util;

public enum LineSeparator {
  LF("\n"), CRLF("\r\n"), CR("\r");

  private final String separatorString;

  LineSeparator(String separatorString) {
    this.separatorString = separatorString;
  }

  public String getSeparatorString() {
    return separatorString;
  }

  public static LineSeparator getSystemLineSeparator() {
    return System.lineSeparator().equals("\r\n") ? CRLF : LF;
  }
}
