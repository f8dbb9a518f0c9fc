// Stand-in for the host IDE's API: makes packaging elements. Relative paths are '/'-separated; "" and "/" mean the
// parent itself.
package com.intellij.packaging.elements;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactPointerManager;
import com.intellij.packaging.impl.elements.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackagingElementFactory {
  private static final PackagingElementFactory INSTANCE = new PackagingElementFactory();

  public static PackagingElementFactory getInstance() {
    return INSTANCE;
  }

  public PackagingElement<?> createArtifactElement(Artifact artifact, Project project) {
    return new ArtifactPackagingElement(project, ArtifactPointerManager.getInstance(project).createPointer(artifact.getName()));
  }

  public CompositePackagingElement<?> createArchive(String archiveFileName) {
    return new ArchivePackagingElement(archiveFileName);
  }

  public CompositePackagingElement<?> createDirectory(String directoryName) {
    return new DirectoryPackagingElement(directoryName);
  }

  public PackagingElement<?> createModuleOutput(Module module) {
    return new ProductionModuleOutputPackagingElement(module.getName());
  }

  public PackagingElement<?> createTestModuleOutput(Module module) {
    return new TestModuleOutputPackagingElement(module.getName());
  }

  public PackagingElement<?> createFileCopy(String filePath, String outputFileName) {
    return new FileCopyPackagingElement(filePath, outputFileName);
  }

  public PackagingElement<?> createFileCopyWithParentDirectories(String filePath, String relativeOutputPath) {
    return createParentDirectories(relativeOutputPath, Collections.singletonList(createFileCopy(filePath, null))).get(0);
  }

  public PackagingElement<?> createDirectoryCopyWithParentDirectories(String directoryPath, String relativeOutputPath) {
    return createParentDirectories(relativeOutputPath, Collections.singletonList(new DirectoryCopyPackagingElement(directoryPath))).get(0);
  }

  /** The elements put into the directories of the relative path, outermost first. */
  public List<? extends PackagingElement<?>> createParentDirectories(String relativeOutputPath,
                                                                     List<? extends PackagingElement<?>> elements) {
    List<? extends PackagingElement<?>> result = elements;
    List<String> names = StringUtil.split(relativeOutputPath, "/");
    for (int i = names.size() - 1; i >= 0; i--) {
      CompositePackagingElement<?> directory = createDirectory(names.get(i));
      directory.addOrFindChildren(result);
      result = Collections.singletonList(directory);
    }
    return new ArrayList<>(result);
  }

  public List<? extends PackagingElement<?>> createLibraryElements(Library library) {
    // This stub always gives one element that names the library, while the IDE gives file copies
    // for a module-level library, which has no table to be found in by name.
    return Collections.singletonList(new LibraryPackagingElement(library.getName()));
  }

  public CompositePackagingElement<?> getOrCreateDirectory(CompositePackagingElement<?> parent, String relativePath) {
    for (String name : StringUtil.split(relativePath, "/")) {
      parent = parent.addOrFindChild(createDirectory(name));
    }
    return parent;
  }

  public CompositePackagingElement<?> getOrCreateArchive(CompositePackagingElement<?> parent, String relativePath) {
    String path = StringUtil.trimEnd(relativePath, "/");
    int slash = path.lastIndexOf('/');
    return getOrCreateDirectory(parent, slash < 0 ? "" : path.substring(0, slash)).addOrFindChild(createArchive(path.substring(slash + 1)));
  }
}
