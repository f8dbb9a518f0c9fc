// Stand-in for the host IDE's API: a function of one argument.
package com.intellij.util;

public interface Function<Param, Result> {
  Result fun(Param param);
}
