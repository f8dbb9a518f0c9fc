/*
 * Highlights LESS editor text by lexing it with the highlighter the factory returns for the LESS
 * file type, coloured by the given scheme.
 */
package org.jetbrains.plugins.less.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.LESSFileType;

/**
 * Highlights a LESS editor with the syntax highlighter registered for the LESS file type.
 */
public class LESSEditorHighlighter extends LexerEditorHighlighter {
  public LESSEditorHighlighter(EditorColorsScheme scheme, @Nullable Project project, @Nullable VirtualFile virtualFile) {
    // The project and the file may be null and are passed to the highlighter lookup as given.
    super(SyntaxHighlighterFactory.getSyntaxHighlighter(LESSFileType.LESS, project, virtualFile), scheme);
  }
}
