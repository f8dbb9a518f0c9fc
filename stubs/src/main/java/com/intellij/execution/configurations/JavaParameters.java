// Stand-in for the host IDE's API: the command line of a JVM that a run starts.
package com.intellij.execution.configurations;

public class JavaParameters {
  private final ParametersList vmParameters = new ParametersList();
  private final ParametersList programParameters = new ParametersList();

  public ParametersList getVMParametersList() {
    return vmParameters;
  }

  public ParametersList getProgramParametersList() {
    return programParameters;
  }
}
