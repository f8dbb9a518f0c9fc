/*
 * Defines the LESS file type, with its name, description, default extension and icon, and exposes
 * it through one shared instance. Constructing the type also installs an editor highlighter
 * provider for it, so editors of these files are highlighted by LESSEditorHighlighter.
 */
package org.jetbrains.plugins.less;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeEditorHighlighterProviders;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.editor.LESSEditorHighlighter;

public class LESSFileType extends LanguageFileType {
  /**
   * This is created during class initialization before DESCRIPTION and LESS_ICON are assigned, so
   * the constructor must not read those two fields.
   */
  public static final LESSFileType LESS = new LESSFileType();
  @NonNls public static final String DEFAULT_EXTENSION = "less";
  @NonNls private static final String NAME = "LESS";
  @NonNls private static final String DESCRIPTION = LESSBundle.message("filetype.description.less");

  public static final Icon LESS_ICON = IconLoader.getIcon("/org/jetbrains/plugins/less/less.png");

  protected LESSFileType() {
    super(LESSLanguage.INSTANCE);
    // Each constructed instance registers one more explicit provider. Each call builds a new
    // highlighter from the editor's color scheme, project and file, and the project and file may
    // be null.
    FileTypeEditorHighlighterProviders.INSTANCE.addExplicitExtension(this, new EditorHighlighterProvider() {
      public EditorHighlighter getEditorHighlighter(@Nullable Project project,
                                                    @NotNull FileType fileType,
                                                    @Nullable VirtualFile virtualFile,
                                                    @NotNull EditorColorsScheme editorColorsScheme) {
        return new LESSEditorHighlighter(editorColorsScheme, project, virtualFile);
      }
    });
  }

  @NotNull
  public String getName() {
    return NAME;
  }

  @NotNull
  public String getDescription() {
    return DESCRIPTION;
  }

  @NotNull
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Nullable
  public Icon getIcon() {
    return LESS_ICON;
  }
}
