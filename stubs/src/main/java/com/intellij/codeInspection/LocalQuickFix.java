// Stand-in for the host IDE's API: a fix offered with a problem.
package com.intellij.codeInspection;

public interface LocalQuickFix {
}
