// Stand-in for the host IDE's API: manifest helpers. The class path of elements is the path of each archive, file
// and library file they place, relative to where they are placed.
package com.intellij.packaging.impl.elements;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementResolvingContext;
import com.intellij.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

public class ManifestFileUtil {
  public static final String MANIFEST_DIR_NAME = "META-INF";

  public static List<String> getClasspathForElements(List<? extends PackagingElement<?>> elements,
                                                     PackagingElementResolvingContext context,
                                                     ArtifactType artifactType) {
    List<String> result = new ArrayList<>();
    for (PackagingElement<?> element : elements) {
      addClasspath(element, "", context, result);
    }
    return result;
  }

  private static void addClasspath(PackagingElement<?> element, String prefix, PackagingElementResolvingContext context, List<String> result) {
    // The IDE walks the elements with their substitutions for the given artifact type. This stub
    // ignores artifactType and matches only four element classes, so module outputs, included
    // artifacts and directory copies add no entry.
    if (element instanceof ArchivePackagingElement) {
      result.add(prefix + ((ArchivePackagingElement)element).getName());
    }
    else if (element instanceof DirectoryPackagingElement) {
      for (PackagingElement<?> child : ((DirectoryPackagingElement)element).getChildren()) {
        addClasspath(child, prefix + ((DirectoryPackagingElement)element).getName() + "/", context, result);
      }
    }
    else if (element instanceof FileCopyPackagingElement) {
      result.add(prefix + ((FileCopyPackagingElement)element).getName());
    }
    else if (element instanceof LibraryPackagingElement) {
      Library library = ((LibraryPackagingElement)element).findLibrary(context);
      for (String url : library == null ? new String[0] : library.getUrls(OrderRootType.CLASSES)) {
        result.add(prefix + PathUtil.getFileName(PathUtil.getLocalPath(VfsUtilCore.urlToPath(url))));
      }
    }
  }
}
