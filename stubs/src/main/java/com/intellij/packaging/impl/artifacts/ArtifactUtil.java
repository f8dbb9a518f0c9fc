// Stand-in for the host IDE's API: walking and editing the layout of artifacts.
package com.intellij.packaging.impl.artifacts;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementResolvingContext;
import com.intellij.packaging.elements.PackagingElementType;

import java.util.ArrayList;
import java.util.List;

public class ArtifactUtil {
  /**
   * Removes the children for which the condition holds, at every depth. A composite is removed only when it holds
   * nothing that stays.
   */
  public static void removeChildrenRecursively(CompositePackagingElement<?> parent, Condition<PackagingElement<?>> condition) {
    List<PackagingElement<?>> toRemove = new ArrayList<>();
    for (PackagingElement<?> child : parent.getChildren()) {
      if (child instanceof CompositePackagingElement) {
        removeChildrenRecursively((CompositePackagingElement<?>)child, condition);
        if (!((CompositePackagingElement<?>)child).getChildren().isEmpty()) {
          continue;
        }
      }
      if (condition.value(child)) {
        toRemove.add(child);
      }
    }
    parent.removeChildren(toRemove);
  }

  public static <S> PackagingElement<S> copyWithChildren(PackagingElement<S> element, Project project) {
    return element.copy();
  }

  /** Visits the elements of the type in the artifact's layout, each with the composites above it. */
  public static <E extends PackagingElement<?>> boolean processPackagingElements(Artifact artifact,
                                                                               PackagingElementType<E> type,
                                                                               PackagingElementProcessor<? super E> processor,
                                                                               PackagingElementResolvingContext context,
                                                                               boolean processSubstitutions) {
    // The context and processSubstitutions arguments are ignored, so an included artifact or a
    // library is never expanded into the elements it stands for. The IDE walks those substitutions
    // when the flag is true.
    List<CompositePackagingElement<?>> parents = new ArrayList<>();
    parents.add(artifact.getRootElement());
    return process(parents, type, processor);
  }

  @SuppressWarnings("unchecked")
  private static <E extends PackagingElement<?>> boolean process(List<CompositePackagingElement<?>> parents,
                                                                 PackagingElementType<E> type,
                                                                 PackagingElementProcessor<? super E> processor) {
    for (PackagingElement<?> child : parents.get(parents.size() - 1).getChildren()) {
      if (type.isOfType(child) && !processor.process((E)child, new PackagingElementPath(new ArrayList<>(parents)))) {
        return false;
      }
      if (child instanceof CompositePackagingElement) {
        parents.add((CompositePackagingElement<?>)child);
        boolean goOn = process(parents, type, processor);
        parents.remove(parents.size() - 1);
        if (!goOn) {
          return false;
        }
      }
    }
    return true;
  }
}
