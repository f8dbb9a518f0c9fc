// Stand-in for the host IDE's API: extra settings that a provider keeps on an artifact.
package com.intellij.packaging.artifacts;

public abstract class ArtifactProperties<S> {
}
