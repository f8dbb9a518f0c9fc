// Stand-in for the host IDE's API: how a language's files are lexed and parsed.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public interface ParserDefinition {
  Lexer createLexer(Project project);

  PsiParser createParser(Project project);

  IFileElementType getFileNodeType();

  /** Tokens the parser never sees; the tree keeps them as PsiWhiteSpace. */
  TokenSet getWhitespaceTokens();

  /** Tokens the parser never sees; the tree keeps them as PsiComment. */
  TokenSet getCommentTokens();

  PsiFile createFile(FileViewProvider viewProvider);

  SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right);

  enum SpaceRequirements {
    MAY, MUST, MUST_NOT, MUST_LINE_BREAK
  }
}
