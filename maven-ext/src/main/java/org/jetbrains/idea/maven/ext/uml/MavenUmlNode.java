/*
 * Diagram node wrapping one MavenElement and tied to the shared MavenUmlProvider. The icon is
 * captured when the node is built. The name and id are fetched on first request and then cached.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramNodeBase;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class MavenUmlNode extends DiagramNodeBase<MavenElement> {
    private final MavenElement myElement;
    private String myFQN;
    private String myName;
    private Icon myIcon;

    public MavenUmlNode(@NotNull MavenElement element) {
        super(MavenUmlProvider.getInstance());
        myElement = element;
        // Read only once here, so later changes to the element's icon do not reach this node.
        myIcon = myElement.getIcon();
    }

    public String getTooltip() {
        // The tooltip is the element's name, cached after the first call. A null name is fetched
        // again on each call.
        if (myName == null) {
            myName = myElement.getName();
        }

        return myName;
    }

    public Icon getIcon() {
        return myIcon;
    }

    @NotNull
    public MavenElement getIdentifyingElement() {
        return myElement;
    }

    protected String getFQN() {
        // The fully qualified name is the element's id, cached the same way as the name.
        if (myFQN == null) {
            myFQN = myElement.getId();
        }

        return myFQN;
    }
}
