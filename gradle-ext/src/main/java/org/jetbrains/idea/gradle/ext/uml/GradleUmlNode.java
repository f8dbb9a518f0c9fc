package org.jetbrains.idea.gradle.ext.uml;

import com.intellij.diagram.DiagramNodeBase;
import com.intellij.diagram.DiagramProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * A node of the Gradle dependency diagram. Nodes are equal when their elements are, so a node of a rebuilt model
 * matches the one selected before.
 */
public class GradleUmlNode extends DiagramNodeBase<GradleElement> {
  private final GradleElement myElement;

  public GradleUmlNode(@NotNull GradleElement element, DiagramProvider<GradleElement> provider) {
    super(provider);
    myElement = element;
  }

  @Override
  public @NotNull GradleElement getIdentifyingElement() {
    return myElement;
  }

  @Override
  public String getTooltip() {
    return myElement.getName();
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GradleUmlNode && ((GradleUmlNode)o).myElement.equals(myElement);
  }

  @Override
  public int hashCode() {
    return myElement.hashCode();
  }
}
