// Stand-in for the host IDE's API: what a caller asking for references wants of them.
package com.intellij.psi;

public class PsiReferenceService {
  public static class Hints {
    public static final Hints NO_HINTS = new Hints();
  }
}
