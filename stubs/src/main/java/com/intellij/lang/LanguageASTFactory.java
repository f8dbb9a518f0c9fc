// Stand-in for the host IDE's API: the tree node factories of the languages (lang.ast.factory).
package com.intellij.lang;

public class LanguageASTFactory extends LanguageExtension<ASTFactory> {
  public static final LanguageASTFactory INSTANCE = new LanguageASTFactory();

  private LanguageASTFactory() {
    super("com.intellij.lang.ast.factory");
  }
}
