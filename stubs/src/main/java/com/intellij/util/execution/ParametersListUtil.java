// Stand-in for the host IDE's API: splits a command line into its parameters.
package com.intellij.util.execution;

import java.util.ArrayList;
import java.util.List;

public final class ParametersListUtil {
  private ParametersListUtil() {
  }

  /** Splits at white space outside double quotes; the quotes stay in the parameters. */
  public static String[] parseToArray(String line) {
    List<String> parameters = new ArrayList<>();
    StringBuilder current = null;
    boolean inQuotes = false;
    for (char c : line.toCharArray()) {
      if (Character.isWhitespace(c) && !inQuotes) {
        if (current != null) {
          parameters.add(current.toString());
          current = null;
        }
        continue;
      }
      if (c == '"') {
        inQuotes = !inQuotes;
      }
      (current == null ? current = new StringBuilder() : current).append(c);
    }
    if (current != null) {
      parameters.add(current.toString());
    }
    return parameters.toArray(new String[0]);
  }
}
