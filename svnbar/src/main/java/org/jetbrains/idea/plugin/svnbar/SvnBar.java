/*
 * Application-level component that decides whether each SVN bar action is shown for a project, and
 * saves the user's choices through an SvnOptions object. isVisible first requires an active
 * version control system named SVN (in any letter case). It then maps the action to an options
 * flag, by class for the diff-with-selected-version action and by registered action id for the
 * rest. readExternal and writeExternal pass the stored XML element straight to options, which is
 * the only state shared between these paths.
 */
package org.jetbrains.idea.plugin.svnbar;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizable;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;

import java.util.ResourceBundle;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.plugin.svnbar.action.SvnDiffWithSelectedVersionAction;

public class SvnBar implements ApplicationComponent, JDOMExternalizable {

    /**
     * Loaded once when the class is initialized, so a missing bundle makes class initialization
     * fail.
     */
    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("org/jetbrains/idea/plugin/svnbar/resource/action-map");

    /**
     * Never reassigned, so changes callers make through getOptions are what writeExternal later
     * saves.
     */
    private SvnOptions options = new SvnOptions();

    public SvnOptions getOptions() {
        return options;
    }

    public SvnBar() {
    }

    @NotNull
    public String getComponentName() {
        return "SVN bar";
    }

    public void initComponent() {

    }

    public void disposeComponent() {

    }

    public void readExternal(final Element element) throws InvalidDataException {
        options.readExternal(element);
    }

    public void writeExternal(final Element element) throws WriteExternalException {
        options.writeExternal(element);
    }

    /**
     * Returns false for a null or non-SVN project before looking at the action at all.
     */
    public boolean isVisible(AnAction action, final Project project) {
        if (!isSVN(project)) {
            return false;
        }
        if (action instanceof SvnDiffWithSelectedVersionAction) {
            return options.isDiff();
        } else {
            // An action that is not registered gets a null id, which matches none of the literals
            // below and reaches the throw.
            final String actionId = ActionManager.getInstance().getId(action);
            if ("SVNBar.Commit".equals(actionId)) {
                return options.isCommit();
            } else if ("SVNBar.DiffWithLast".equals(actionId)) {
                return options.isDiffLast();
            } else if ("SVNBar.Update".equals(actionId)) {
                return options.isUpdate();
            } else if ("SVNBar.Add".equals(actionId)) {
                return options.isAdd();
            } else if ("SVNBar.Annotate".equals(actionId)) {
                return options.isAnnotate();
            } else if ("SVNBar.ShowProps".equals(actionId)) {
                // ShowProps, ConfigureCvsRoots and Browse have no option flag and are always shown
                // in an SVN project.
                return true;
            } else if ("SVNBar.Revert".equals(actionId)) {
                return options.isRevert();
            } else if ("SVNBar.Remove".equals(actionId)) {
                return options.isRemove();
            } else if ("SVNBar.ShowHistory".equals(actionId)) {
                return options.isShowHistory();
            } else if ("SVNBar.Checkout".equals(actionId)) {
                return options.isCheckout();
            } else if ("SVNBar.ConfigureCvsRoots".equals(actionId)) {
                return true;
            } else if ("SVNBar.Browse".equals(actionId)) {
                return true;
            }
            // Any action that reaches this line throws, even in an SVN project.
            throw new IllegalArgumentException("Unknown SVNBar action: " + action.getTemplatePresentation().getText());
        }
    }

    /**
     * A null project, manager or array gives false; with active systems named "Svn" and "CVS", the
     * loop returns true on the first match.
     */
    private boolean isSVN(Project project) {
        if (project == null) {
            return false;
        }
        ProjectLevelVcsManager projectLevelVcsManager = ProjectLevelVcsManager.getInstance(project);
        if (projectLevelVcsManager == null) {
            return false;
        }
        AbstractVcs[] abstractVcses = projectLevelVcsManager.getAllActiveVcss();
        if (abstractVcses == null) {
            return false;
        }
        for (int i = 0; i < abstractVcses.length; i++) {
            AbstractVcs abstractVcs = abstractVcses[i];
            if ("SVN".equalsIgnoreCase(abstractVcs.getName())) {
                return true;
            }
        }
        return false;
    }
}
