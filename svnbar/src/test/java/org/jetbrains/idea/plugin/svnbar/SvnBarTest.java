/*
 * Tests the SVNBar plug-in through the host's action system. Each test loads the plug-in and
 * resets the bar's options to defaults, then drives registered actions through press, which mimics
 * the host: update first, and actionPerformed only when the result is visible and enabled.
 * HostAction.PERFORMED records the host action ids the toolbar buttons hand over to, and press
 * clears it before each run. The tests cover SVN-only visibility, the hide option, a one-time
 * warning for a missing delegate, the diff modes, the setup dialog, and saving and loading through
 * JDOM.
 */
package org.jetbrains.idea.plugin.svnbar;

import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import org.jdom.Element;
import org.jetbrains.idea.plugin.svnbar.action.BasicAction;
import org.jetbrains.idea.plugin.svnbar.ui.SetupDialog;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.*;

class SvnBarTest {
  private SvnBar bar;

  @BeforeEach
  void loadPlugin() {
    PluginLoader.load("SVNBar");
    bar = SvnUtils.getSvnBar();
    // Copying in a fresh SvnOptions means option changes made by an earlier test do not carry over
    // when the same bar is handed out again.
    bar.getOptions().copyFrom(new SvnOptions());
  }

  /**
   * Builds a project whose only active VCS reports the given name; tests pass "SVN" and "svn" for
   * Subversion projects and "Git" for any other.
   */
  private static Project project(String vcsName) {
    Project project = new Project(vcsName + "-project");
    ProjectLevelVcsManager.getInstance(project).setActiveVcss(new AbstractVcs() {
      public String getName() {
        return vcsName;
      }
    });
    return project;
  }

  /** Updates the action registered under the id as the host does, runs it when shown and enabled, returns the presentation. */
  private static Presentation press(String id, Project project, String selectedFile) {
    AnAction action = ActionManager.getInstance().getAction(id);
    // The data context answers only "project" and "virtualFile". A null selectedFile stands for no
    // selection, which is what leaves Add disabled below. The template presentation is copied so
    // that update never changes the registered action's own template.
    AnActionEvent event = new AnActionEvent(dataId -> dataId.equals("project") ? project
                                                      : dataId.equals("virtualFile") ? selectedFile : null,
                                            action.getTemplatePresentation().copy());
    action.update(event);
    // Clearing here makes PERFORMED.get(0) the delegate of this press alone, not of an earlier
    // one.
    HostAction.PERFORMED.clear();
    if (event.getPresentation().isVisible() && event.getPresentation().isEnabled()) {
      action.actionPerformed(event);
    }
    return event.getPresentation();
  }

  @Test
  void toolbarButtonHandsOverToTheHostActionOnlyInSvnProjects() {
    assertTrue(press("SVNBar.Commit", project("SVN"), null).isVisible());
    assertEquals("Vcs.Commit", HostAction.PERFORMED.get(0));
    assertFalse(press("SVNBar.Commit", project("Git"), null).isVisible());
    assertFalse(press("SVNBar.Commit", null, null).isVisible());
    // With the commit option off the button is hidden even in an SVN project; "svn" in lower case
    // still counts as SVN, as the Add test shows.
    bar.getOptions().setCommit(false);
    assertFalse(press("SVNBar.Commit", project("svn"), null).isVisible());
  }

  @Test
  void disabledButtonIsHiddenOnlyWithTheHideOption() {
    // With no file selected, Add is shown but disabled and never run. Once hide is set, disabled
    // means hidden. Selecting a file enables it again, and it then hands over to Vcs.Add.
    Presentation add = press("SVNBar.Add", project("svn"), null);
    assertTrue(add.isVisible());
    assertFalse(add.isEnabled());
    assertTrue(HostAction.PERFORMED.isEmpty());
    bar.getOptions().setHide(true);
    assertFalse(press("SVNBar.Add", project("svn"), null).isVisible());
    assertTrue(press("SVNBar.Add", project("svn"), "Main.java").isVisible());
    assertEquals("Vcs.Add", HostAction.PERFORMED.get(0));
  }

  @Test
  void missingDelegateIsReportedOnceAcrossUpdates() {
    // A button whose delegate id has no registered action, so every update fails to find it.
    AnAction button = new BasicAction() {
      protected String getActionId() {
        return "Vcs.NotRegistered";
      }
    };
    PrintStream out = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    // Standard output is captured so the warning can be counted; the finally block restores it
    // even if an update throws.
    System.setOut(new PrintStream(shown));
    try {
      for (int i = 0; i < 3; i++) {
        button.update(new AnActionEvent(dataId -> null, new Presentation()));
      }
    }
    finally {
      System.setOut(out);
    }
    // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
    // warnings: one warning gives two pieces, which is 1. Three updates must print it exactly
    // once.
    assertEquals(1, shown.toString().split("Action not found: Vcs.NotRegistered", -1).length - 1);
  }

  @Test
  void diffButtonRunsTheCompareActionOfTheDiffMode() {
    // Indexed by ordinal, so this order must follow the declaration order of DiffMode.
    String[] expected = {"Compare.Selected", "Compare.LastVersion", "Compare.SameVersion"};
    for (SvnOptions.DiffMode mode : SvnOptions.DiffMode.values()) {
      bar.getOptions().setDiffMode(mode);
      press("SVNBar.Diff", project("svn"), "Main.java");
      assertEquals(expected[mode.ordinal()], HostAction.PERFORMED.get(0));
    }
  }

  @Test
  void setupDialogEditsTheOptions() {
    SetupDialog dialog = new SetupDialog();
    SvnOptions options = new SvnOptions();
    options.setHide(true);
    // Calling setOptions twice, with hide true and then false, checks that the dialog shows the
    // latest options rather than the first ones.
    dialog.setOptions(options);
    options.setHide(false);
    dialog.setOptions(options);
    // Clicking the Commit check box turns commit off, since a fresh SvnOptions has it on; hide
    // must come back false from the second setOptions.
    findButton(dialog.getContentPanel(), "Commit").doClick();
    dialog.doOKAction();
    assertTrue(dialog.isOK());
    SvnOptions edited = new SvnOptions();
    dialog.getOptions(edited);
    assertFalse(edited.isCommit());
    assertFalse(edited.isHide());
  }

  /**
   * Depth-first search for the first button whose text equals the given text exactly; gives null
   * when there is none.
   */
  private static AbstractButton findButton(Container container, String text) {
    for (Component component : container.getComponents()) {
      if (component instanceof AbstractButton && text.equals(((AbstractButton)component).getText())) {
        return (AbstractButton)component;
      }
      if (component instanceof Container) {
        AbstractButton found = findButton((Container)component, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  void optionsSurviveSaveAndLoad() throws Exception {
    bar.getOptions().setCommit(false);
    bar.getOptions().setHide(true);
    bar.getOptions().setDiffMode(SvnOptions.DiffMode.SAME);
    Element saved = new Element("component");
    bar.writeExternal(saved);
    // The SAME diff mode is saved as a "diff" child with the text "true".
    assertEquals("true", saved.getChildText("diff"));

    SvnBar loaded = new SvnBar();
    loaded.readExternal(saved);
    assertFalse(loaded.getOptions().isCommit());
    assertTrue(loaded.getOptions().isHide());
    // Update was never changed, so a loaded bar must still have it on.
    assertTrue(loaded.getOptions().isUpdate());
    assertEquals(SvnOptions.DiffMode.SAME, loaded.getOptions().getDiffMode());
  }
}
