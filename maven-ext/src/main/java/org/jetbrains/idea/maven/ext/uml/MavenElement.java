/*
 * Wraps one entry of a Maven dependency tree for the diagram: the root Maven project itself when
 * the artifact node is null, or one dependency node otherwise. getChildren builds the next tree
 * level on demand and links each child back through setParent. getNavigatable later uses that
 * parent link to find the file that declares the dependency. Whether an element counts as a
 * workspace project is looked up from MavenProjectsManager on every call, so project status, icon,
 * colors and navigation follow the current set of imported projects.
 */
package org.jetbrains.idea.maven.ext.uml;

import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.util.PlatformIcons;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.model.MavenArtifactState;
import org.jetbrains.idea.maven.model.MavenId;
import org.jetbrains.idea.maven.navigator.MavenNavigationUtil;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.utils.MavenArtifactScope;
import org.jetbrains.idea.maven.utils.MavenIcons;

public class MavenElement implements Navigatable {

    /**
     * Null when this element stands for the root project; most methods branch on that.
     */
    private final MavenArtifactNode myArtifact;
    private final Project myProject;
    /**
     * For children, the workspace project matching the artifact if there is one, otherwise the
     * project resolved by the parent element.
     */
    private final MavenProject myMavenProject;

    /**
     * Set by getChildren for each child; stays null for an element built directly, such as the
     * root.
     */
    private MavenElement parent;

    public MavenElement(@NotNull Project project, @NotNull MavenProject mavenProject, MavenArtifactNode artifact) {
        myProject = project;
        myMavenProject = mavenProject;
        myArtifact = artifact;
    }

    public boolean isProject() {
        return MavenProjectsManager.getInstance(myProject).findProject(getMavenId()) != null;
    }

    public String getName() {
        return getMavenId().getArtifactId();
    }

    public List<MavenElement> getChildren() {
        // The root reads the project's whole dependency tree, while a dependency node reads only
        // its own direct dependencies.
        List<MavenArtifactNode> nodes = myArtifact != null ? myArtifact.getDependencies() : myMavenProject.getDependencyTree();
        ArrayList<MavenElement> children = new ArrayList<MavenElement>(nodes.size());
        MavenProject mavenProject = getMavenProject();
        MavenProjectsManager manager = MavenProjectsManager.getInstance(myProject);
        for (MavenArtifactNode node : nodes) {
            // A child that is itself an imported project carries that project, so its own pom is
            // used; otherwise it falls back to this element's resolved project.
            MavenProject pr = manager.findProject(node.getArtifact());
            MavenElement mavenElement = new MavenElement(myProject, pr == null ? mavenProject : pr, node);
            mavenElement.setParent(this);
            children.add(mavenElement);
        }
        return children;
    }

    public String getDescription() {
        MavenId id = getMavenId();
        return "<html>Group ID: <b>" + id.getGroupId() + "</b>" +
                "<br/>Artifact ID: <b>" + id.getArtifactId() + "</b>" +
                "<br/>Version: <b>" + id.getVersion() + "</b></html>";
    }

    @Nullable
    public MavenArtifactScope getScope() {
        return myArtifact == null ? null : MavenArtifactScope.fromString(myArtifact.getArtifact().getScope());
    }

    public String getId() {
        // Dependency ids join the display strings of all ancestor artifact nodes with slashes,
        // e.g. node C under B under top-level A gives "A/B/C", so the same artifact reached by two
        // paths gets two distinct ids.
        return myArtifact == null ? myMavenProject.getMavenId().getKey() : id(myArtifact);
    }

    public MavenId getMavenId() {
        return myArtifact == null ? myMavenProject.getMavenId() : myArtifact.getArtifact().getMavenId();
    }

    public Icon getIcon() {
        return isProject() ? MavenIcons.MAVEN_PROJECT_ICON : PlatformIcons.LIBRARY_ICON;
    }

    @Override
    public void navigate(boolean requestFocus) {
        Navigatable navigatable = getNavigatable();
        if (navigatable != null) navigatable.navigate(requestFocus);
    }

    public boolean canNavigate() {
        return true;
    }

    public boolean canNavigateToSource() {
        return true;
    }

    @Nullable
    public VirtualFile getVirtualFile() {
        return myMavenProject.getFile();
    }

    public Project getProject() {
        return myProject;
    }

    private static String id(MavenArtifactNode node) {
        MavenArtifactNode parent = node.getParent();
        String id = node.getArtifact().getDisplayStringWithTypeAndClassifier();
        return parent == null ? id : id(parent) + "/" + id;
    }

    @Nullable
    public MavenArtifactState getState() {
        return myArtifact == null ? null : myArtifact.getState();
    }

    public MavenArtifactNode getArtifact() {
        return myArtifact;
    }

    /**
     * Order sets precedence: a project that also has test scope still gets the project color, and
     * a conflicted test artifact shows red.
     */
    public Color getTitleColor() {
        if (isProject()) return DiagramColorManagerBase.GENERALIZATION;
        if (hasConflicts()) return Color.RED;
        if (isTestArtifact()) return DiagramColorManagerBase.REALIZATION;
        return Color.BLACK;
    }

    private boolean hasConflicts() {
        return myArtifact == null ? false : myArtifact.getState() == MavenArtifactState.CONFLICT;
    }

    public boolean isTestArtifact() {
        return myArtifact == null ? false : MavenArtifactScope.fromString(myArtifact.getArtifact().getScope()) == MavenArtifactScope.TEST;
    }

    public MavenProject getMavenProject() {
        MavenProject project = MavenProjectsManager.getInstance(myProject).findProject(getMavenId());
        return project == null ? myMavenProject : project;
    }

    @Nullable
    public Navigatable getNavigatable() {
        if (isProject()) {
            return MavenNavigationUtil.createNavigatableForPom(getProject(), getMavenProject().getFile());
        } else {
            // For a plain dependency, navigate to where it is declared: the parent project's pom,
            // the parent library's artifact file, or, with no parent, this element's own project
            // file; a null file yields no navigation target.
            MavenElement p = getParent();
            VirtualFile file = p == null ? getVirtualFile() : p.isProject() ?
                    p.getVirtualFile() : MavenNavigationUtil.getArtifactFile(getProject(), p.getMavenId());
            return file == null ? null : MavenNavigationUtil.createNavigatableForDependency(getProject(), file, getArtifact().getArtifact());
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    public MavenElement getParent() {
        return parent;
    }

    public void setParent(MavenElement parent) {
        this.parent = parent;
    }
}
