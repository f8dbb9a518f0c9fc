// Stand-in for the host IDE's API: an element of an artifact's output layout. Two elements are the same when they
// are of one class and read alike (toString).
package com.intellij.packaging.elements;

public abstract class PackagingElement<S> implements Cloneable {
  public boolean isEqualTo(PackagingElement<?> element) {
    return getClass() == element.getClass() && toString().equals(element.toString());
  }

  /** A deep copy. */
  @SuppressWarnings("unchecked")
  public PackagingElement<S> copy() {
    try {
      return (PackagingElement<S>)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
