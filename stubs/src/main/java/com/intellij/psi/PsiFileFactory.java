// Stand-in for the host IDE's API: makes PSI files from text, choosing the language by the file name's extension.
package com.intellij.psi;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;

public class PsiFileFactory {
  private final Project myProject;

  private PsiFileFactory(Project project) {
    myProject = project;
  }

  public static PsiFileFactory getInstance(Project project) {
    return new PsiFileFactory(project);
  }

  public PsiFile createFileFromText(String name, String text) {
    LanguageFileType fileType = (LanguageFileType)FileTypeManager.getInstance().getFileTypeByFileName(name);
    return LanguageParserDefinitions.INSTANCE.forLanguage(fileType.getLanguage())
      .createFile(new FileViewProvider(myProject, name, text));
  }
}
