// Stand-in for the host IDE's API: runs code under the read lock; there is no lock here, so it just runs.
package com.intellij.openapi.application;

import java.util.function.Supplier;

public final class ReadAction {
  public static <T> T compute(Supplier<T> computable) {
    return computable.get();
  }
}
