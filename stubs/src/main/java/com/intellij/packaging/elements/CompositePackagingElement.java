// Stand-in for the host IDE's API: a packaging element with children (a directory or an archive). Adding a child
// that is already there gives the one there, and a composite added onto an equal one merges its children into it.
package com.intellij.packaging.elements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CompositePackagingElement<S> extends PackagingElement<S> {
  protected String name;
  private List<PackagingElement<?>> children = new ArrayList<>();

  protected CompositePackagingElement(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @SuppressWarnings("unchecked")
  public <T extends PackagingElement<?>> T addOrFindChild(T child) {
    for (PackagingElement<?> existing : children) {
      if (existing.isEqualTo(child)) {
        if (existing instanceof CompositePackagingElement) {
          ((CompositePackagingElement<?>)existing).addOrFindChildren(((CompositePackagingElement<?>)child).getChildren());
        }
        return (T)existing;
      }
    }
    children.add(child);
    return child;
  }

  public void addOrFindChildren(Collection<? extends PackagingElement<?>> elements) {
    for (PackagingElement<?> element : new ArrayList<>(elements)) {
      addOrFindChild(element);
    }
  }

  public void removeAllChildren() {
    children.clear();
  }

  public void removeChild(PackagingElement<?> child) {
    children.remove(child);
  }

  public void removeChildren(Collection<? extends PackagingElement<?>> elements) {
    children.removeAll(elements);
  }

  public List<PackagingElement<?>> getChildren() {
    return children;
  }

  public CompositePackagingElement<?> findCompositeChild(String name) {
    for (PackagingElement<?> child : children) {
      if (child instanceof CompositePackagingElement && name.equals(((CompositePackagingElement<?>)child).getName())) {
        return (CompositePackagingElement<?>)child;
      }
    }
    return null;
  }

  /** Moves the child at the index by the direction (-1 up, 1 down); nothing happens when either place is out of range. */
  public void moveChild(int index, int direction) {
    int target = index + direction;
    if (index >= 0 && index < children.size() && target >= 0 && target < children.size()) {
      children.add(target, children.remove(index));
    }
  }

  @Override
  public PackagingElement<S> copy() {
    CompositePackagingElement<S> copy = (CompositePackagingElement<S>)super.copy();
    copy.children = new ArrayList<>();
    for (PackagingElement<?> child : children) {
      copy.children.add(child.copy());
    }
    return copy;
  }
}
