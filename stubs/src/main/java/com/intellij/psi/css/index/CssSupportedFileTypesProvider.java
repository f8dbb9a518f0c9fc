// Stand-in for the host IDE's API: a file type, besides CSS, whose files the CSS plug-in indexes with the given
// lexer (css.supportedFileTypesProvider).
package com.intellij.psi.css.index;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;

public abstract class CssSupportedFileTypesProvider {
  public static final ExtensionPointName<CssSupportedFileTypesProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.css.supportedFileTypesProvider");

  public abstract FileType getSupportedFileType();

  public abstract Language getLanguage();

  public abstract Lexer getLexer();
}
