/*
 * Declares the five visibility levels of the Maven dependency diagram, one for all dependencies
 * and one per scope, as shared constants.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.VisibilityLevel;

/**
 * The levels of the Maven dependency diagram: all dependencies, or those of one scope.
 */
public class MavenUmlVisibilityManager extends DiagramVisibilityManager {
    public static final VisibilityLevel ALL = new VisibilityLevel("All");
    public static final VisibilityLevel COMPILE = new VisibilityLevel("compile");
    public static final VisibilityLevel PROVIDED = new VisibilityLevel("provided");
    public static final VisibilityLevel RUNTIME = new VisibilityLevel("runtime");
    public static final VisibilityLevel TEST = new VisibilityLevel("test");

    /**
     * Returns a new array on each call, in menu order with All first, so a caller that changes it
     * cannot alter what others see.
     */
    @Override
    public VisibilityLevel[] getVisibilityLevels() {
        return new VisibilityLevel[]{ALL, COMPILE, PROVIDED, RUNTIME, TEST};
    }
}
