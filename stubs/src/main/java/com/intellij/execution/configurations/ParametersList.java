// Stand-in for the host IDE's API: the parameters of a command line, in order.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

public class ParametersList {
  private final List<String> parameters = new ArrayList<>();

  public void add(String parameter) {
    parameters.add(parameter);
  }

  public void addAll(List<String> parameters) {
    this.parameters.addAll(parameters);
  }

  /** Replaces the first parameter that starts with the prefix, or adds the replacement if none does. */
  public void replaceOrAppend(String parameterPrefix, String replacement) {
    for (int i = 0; i < parameters.size(); i++) {
      if (parameters.get(i).startsWith(parameterPrefix)) {
        parameters.set(i, replacement);
        return;
      }
    }
    parameters.add(replacement);
  }

  public List<String> getList() {
    return new ArrayList<>(parameters);
  }

  public String toString() {
    return String.join(" ", parameters);
  }
}
