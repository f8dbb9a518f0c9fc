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

  public List<String> getList() {
    return new ArrayList<>(parameters);
  }

  public String toString() {
    return String.join(" ", parameters);
  }
}
