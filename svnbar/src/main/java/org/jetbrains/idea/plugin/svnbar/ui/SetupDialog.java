/*
 * Settings dialog that mirrors SvnOptions in Swing controls across two tabs: button visibility
 * with inactive appearance, and compare mode with edit policy. A caller loads current values with
 * setOptions, shows the dialog, and copies the controls back with getOptions. Neither method keeps
 * a reference to the options object it is given.
 */
package org.jetbrains.idea.plugin.svnbar.ui;

import com.intellij.openapi.ui.DialogWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.jetbrains.idea.plugin.svnbar.SvnOptions;

public class SetupDialog extends DialogWrapper {
  private JTabbedPane tabbedPane;
  private JCheckBox add = new JCheckBox("Add");
  private JCheckBox revert = new JCheckBox("Revert");
  private JCheckBox showHistory = new JCheckBox("Show History");
  private JCheckBox edit = new JCheckBox("Edit");
  private JCheckBox unedit = new JCheckBox("Unedit");
  private JCheckBox commit = new JCheckBox("Commit");
  private JCheckBox update = new JCheckBox("Update");
  private JCheckBox checkout = new JCheckBox("Checkout");
  private JCheckBox diff = new JCheckBox("Diff");
  private JCheckBox diffLast = new JCheckBox("DiffLast");
  /**
   * Hide and Disable share one ButtonGroup, so at most one is selected at a time.
   */
  private JRadioButton hide = new JRadioButton("Hide");
  private JRadioButton disable = new JRadioButton("Disable");
  private JComboBox diffMode;
  private JCheckBox updateBeforeEdit;

  public SetupDialog() {
    super(false);
    ButtonGroup visibilityControl = new ButtonGroup();
    visibilityControl.add(hide);
    visibilityControl.add(disable);
    // These are the defaults until setOptions is called: Disable selected and the SELECTED compare
    // mode.
    disable.setSelected(true);

    // The combo holds the enum constants themselves, which getOptions casts back from the selected
    // item.
    diffMode = new JComboBox(SvnOptions.DiffMode.values());
    diffMode.setSelectedIndex(SvnOptions.DiffMode.SELECTED.ordinal());
    updateBeforeEdit = new JCheckBox("Update before edit");
    
    // setup must fill tabbedPane before init, which asks createCenterPanel for it; reversing them
    // would hand init a null panel.
    setup();
    init();
  }

  public void getOptions(SvnOptions options) {
    options.setAdd(add.isSelected());
    options.setRevert(revert.isSelected());
    options.setShowHistory(showHistory.isSelected());
    options.setEdit(edit.isSelected());
    options.setUnedit(unedit.isSelected());
    options.setCommit(commit.isSelected());
    options.setUpdate(update.isSelected());
    options.setCheckout(checkout.isSelected());
    options.setDiff(diff.isSelected());
    options.setDiffLast(diffLast.isSelected());
    // Only Hide is stored; Disable is implied whenever Hide is off.
    options.setHide(hide.isSelected());
    options.setUpdateBeforeEdit(updateBeforeEdit.isSelected());
    options.setDiffMode((SvnOptions.DiffMode) diffMode.getSelectedItem());
  }

  public void setOptions(SvnOptions options) {
    add.setSelected(options.isAdd());
    revert.setSelected(options.isRevert());
    showHistory.setSelected(options.isShowHistory());
    edit.setSelected(options.isEdit());
    unedit.setSelected(options.isUnedit());
    commit.setSelected(options.isCommit());
    update.setSelected(options.isUpdate());
    checkout.setSelected(options.isCheckout());
    diff.setSelected(options.isDiff());
    diffLast.setSelected(options.isDiffLast());
    // Selecting one button of the group deselects the other.
    (options.isHide() ? hide : disable).setSelected(true);
    updateBeforeEdit.setSelected(options.isUpdateBeforeEdit());
    // Selecting by item works because the combo's entries are the same enum constants.
    diffMode.setSelectedItem(options.getDiffMode());
  }

  protected JComponent createCenterPanel() {
    return tabbedPane;
  }

  private void setup() {
    tabbedPane = new JTabbedPane();

    tabbedPane.addTab("Appearance", createAppearanceTab());
    tabbedPane.addTab("CVS Options", createCvsOptionsTab());
  }

  private Component createAppearanceTab() {
    JPanel appearancePanel = new JPanel();
    appearancePanel.setLayout(new BorderLayout());
    JPanel buttonsPanel = new JPanel();
    buttonsPanel.setBorder(new TitledBorder("Show buttons"));
    // With three rows fixed, GridLayout derives the columns from the component count: ten boxes
    // give ceil(10/3) = 4 columns, filled row by row as 4, 4 and 2. Adding order sets screen
    // order, so DiffLast appears before Diff.
    buttonsPanel.setLayout(new GridLayout(3, 3));
    buttonsPanel.add(add);
    buttonsPanel.add(revert);
    buttonsPanel.add(showHistory);
    buttonsPanel.add(edit);
    buttonsPanel.add(unedit);
    buttonsPanel.add(commit);
    buttonsPanel.add(update);
    buttonsPanel.add(checkout);
    buttonsPanel.add(diffLast);
    buttonsPanel.add(diff);
    appearancePanel.add(buttonsPanel, BorderLayout.CENTER);
    JPanel inactivePanel = new JPanel();
    inactivePanel.setBorder(new TitledBorder("Inactive Appearance"));
    // One row of two cells with 10-pixel gaps keeps Hide and Disable side by side.
    inactivePanel.setLayout(new GridLayout(1, 2, 10, 10));
    inactivePanel.add(hide);
    inactivePanel.add(disable);
    appearancePanel.add(inactivePanel, BorderLayout.SOUTH);
    return appearancePanel;
  }

  private Component createCvsOptionsTab() {
    JPanel mainPanel = new JPanel();
    // Two equal rows, with the compare-mode box above and the edit-policy box below.
    mainPanel.setLayout(new GridLayout(2, 1));
    JPanel diffOptionsPanel = new JPanel(new GridBagLayout());
    diffOptionsPanel.setBorder(new TitledBorder("Compare With Version"));
    GridBagConstraints gc = new GridBagConstraints();
    gc.insets = new Insets(10, 10, 10, 10);
    // The WEST anchor with 10-pixel insets keeps the single combo at the left of its titled box
    // instead of centered.
    gc.anchor = GridBagConstraints.WEST;
    diffOptionsPanel.add(diffMode, gc);
    mainPanel.add(diffOptionsPanel);
    JPanel editPolicyPanel = new JPanel();
    editPolicyPanel.setBorder(new TitledBorder("Edit policy"));
    editPolicyPanel.setLayout(new BorderLayout());
    editPolicyPanel.add(updateBeforeEdit, BorderLayout.CENTER);
    mainPanel.add(editPolicyPanel);
    return mainPanel;
  }
}
