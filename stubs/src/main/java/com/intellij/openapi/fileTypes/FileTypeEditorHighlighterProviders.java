// Stand-in for the host IDE's API: the editor highlighter providers bound to file types.
package com.intellij.openapi.fileTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileTypeEditorHighlighterProviders {
  public static final FileTypeEditorHighlighterProviders INSTANCE = new FileTypeEditorHighlighterProviders();
  private final Map<FileType, List<EditorHighlighterProvider>> myProviders = new LinkedHashMap<>();

  public synchronized void addExplicitExtension(FileType fileType, EditorHighlighterProvider provider) {
    myProviders.computeIfAbsent(fileType, k -> new ArrayList<>()).add(provider);
  }

  /**
   * Only providers added through addExplicitExtension are returned, unlike the IDE, which also
   * returns providers registered in plugin.xml.
   */
  public synchronized List<EditorHighlighterProvider> allForFileType(FileType fileType) {
    return new ArrayList<>(myProviders.getOrDefault(fileType, List.of()));
  }
}
