/*
 * Registers LESS with the CSS indexing support by giving its file type, language and a fresh LESS
 * lexer, so LESS files are indexed like CSS.
 */
package org.jetbrains.plugins.less.index;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.css.index.CssSupportedFileTypesProvider;

import org.jetbrains.plugins.less.LESSFileType;
import org.jetbrains.plugins.less.LESSLanguage;
import org.jetbrains.plugins.less.lexer.LESSLexer;

public class LessSupportedFileTypesProvider extends CssSupportedFileTypesProvider {

  public FileType getSupportedFileType() {
    return LESSFileType.LESS;
  }

  public Language getLanguage() {
    return LESSLanguage.INSTANCE;
  }

  public Lexer getLexer() {
    // Returns a new lexer on each call.
    return new LESSLexer();
  }
}
