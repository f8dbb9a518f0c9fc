/*
 * Holds the on/off switches for the SVN toolbar actions and a three-way diff mode, and moves them
 * to and from a JDOM element. Fields start from their initializers, and the constructor then
 * switches five more on. copy and copyFrom duplicate the whole state between instances.
 * writeExternal emits one named child per option, and readExternal looks each child up by name, so
 * a round trip keeps every option except diff and diffLast, which the read forces to true.
 */
package org.jetbrains.idea.plugin.svnbar;

import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;

/**
 * Toolbar option flags plus the diff mode, stored as one child element per option, each holding
 * "true", "false" or an enum name.
 */
public class SvnOptions {

    private boolean add = true;

    /**
     * No initializer, but the constructor sets it to true, so every new instance starts with
     * remove on.
     */
    private boolean remove;

    private boolean edit = true;
    private boolean unedit = true;

    private boolean commit = true;

    private boolean update = true;
    private boolean checkout = true;

    private boolean diff;
    private boolean diffLast;
    private boolean showHistory;

    private boolean revert;

    private boolean hide;

    /**
     * Only non-primitive option; the constructor sets it, and readExternal leaves it untouched
     * when the stored element has no diffMode child.
     */
    private DiffMode diffMode;
    private boolean updateBeforeEdit;

    private boolean annotate = true;
    private boolean showProperties;


    /**
     * Constants are stored by name and read back with valueOf, so renaming one makes previously
     * saved settings fall back to SELECTED on the next load.
     */
    public enum DiffMode {
        SELECTED, LAST, SAME
    }


    /**
     * Defaults for a fresh install: most actions on, hide and update-before-edit off, diff mode
     * SELECTED.
     */
    public SvnOptions() {
        // assign default values
        diff = true;
        diffLast = true;
        showHistory = true;
        revert = true;
        remove = true;

        // These false assignments restate the field defaults; showProperties is also left false
        // here, so a fresh instance has three options off.
        hide = false;
        diffMode = DiffMode.SELECTED;
        updateBeforeEdit = false;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(final boolean add) {
        this.add = add;
    }

    public boolean isRevert() {
        return revert;
    }

    public void setRevert(final boolean revert) {
        this.revert = revert;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(final boolean edit) {
        this.edit = edit;
    }

    public boolean isUnedit() {
        return unedit;
    }

    public void setUnedit(final boolean unedit) {
        this.unedit = unedit;
    }

    public boolean isCommit() {
        return commit;
    }

    public void setCommit(final boolean commit) {
        this.commit = commit;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(final boolean update) {
        this.update = update;
    }

    public boolean isCheckout() {
        return checkout;
    }

    public void setCheckout(final boolean checkout) {
        this.checkout = checkout;
    }

    public boolean isDiff() {
        return diff;
    }

    public void setDiff(final boolean diff) {
        this.diff = diff;
    }

    public boolean isShowHistory() {
        return showHistory;
    }

    public void setShowHistory(final boolean showHistory) {
        this.showHistory = showHistory;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(final boolean hide) {
        this.hide = hide;
    }

    public DiffMode getDiffMode() {
        return diffMode;
    }

    /**
     * No null check; the constructor and readExternal only ever assign a constant, so a null
     * diffMode can enter only through this setter or be carried over by copy and copyFrom.
     */
    public void setDiffMode(final DiffMode diffMode) {
        this.diffMode = diffMode;
    }

    public boolean isUpdateBeforeEdit() {
        return updateBeforeEdit;
    }

    public void setUpdateBeforeEdit(final boolean updateBeforeEdit) {
        this.updateBeforeEdit = updateBeforeEdit;
    }

    public boolean isAnnotate() {
        return annotate;
    }

    public void setAnnotate(boolean annotate) {
        this.annotate = annotate;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public boolean isShowProperties() {
        return showProperties;
    }

    public void setShowProperties(boolean showProperties) {
        this.showProperties = showProperties;
    }

    public boolean isDiffLast() {
        return diffLast;
    }

    public void setDiffLast(boolean option) {
        this.diffLast = option;
    }

    /**
     * Returns a new instance holding this object's values. The receiver is the source, not the
     * target.
     */
    public SvnOptions copy() {
        // The constructor defaults are all overwritten below, because each of the sixteen fields
        // is assigned, so the result never depends on them; a new field must be added here, in
        // copyFrom, readExternal and writeExternal.
        SvnOptions rc = new SvnOptions();
        rc.add = add;
        rc.revert = revert;
        rc.edit = edit;
        rc.unedit = unedit;
        rc.commit = commit;
        rc.update = update;
        rc.checkout = checkout;
        rc.diff = diff;
        rc.diffLast = diffLast;
        rc.showHistory = showHistory;
        rc.hide = hide;
        rc.diffMode = diffMode;
        rc.updateBeforeEdit = updateBeforeEdit;
        rc.showProperties = showProperties;
        // The accessors only read and assign, so going through them has the same effect as the
        // direct field copies above.
        rc.setAnnotate(isAnnotate());
        rc.setRemove(isRemove());
        return rc;
    }

    /**
     * Overwrites this object's fields from the argument.
     */
    public void copyFrom(SvnOptions svnOptions) {
        // Every field is primitive or an enum constant, so afterwards the two instances share no
        // mutable state; a null argument throws on this first line before any field changes.
        add = svnOptions.add;
        revert = svnOptions.revert;
        edit = svnOptions.edit;
        unedit = svnOptions.unedit;
        commit = svnOptions.commit;
        update = svnOptions.update;
        checkout = svnOptions.checkout;
        diff = svnOptions.diff;
        diffLast= svnOptions.diffLast;
        showHistory = svnOptions.showHistory;
        hide = svnOptions.hide;
        diffMode = svnOptions.diffMode;
        updateBeforeEdit = svnOptions.updateBeforeEdit;
        showProperties = svnOptions.showProperties;
        setAnnotate(svnOptions.isAnnotate());
        setRemove(svnOptions.isRemove());
    }

    /**
     * Options whose child element is missing read as false, not as the constructor default. For
     * example, a stored element without "annotate" turns annotate off.
     */
    public void readExternal(final Element element) throws InvalidDataException {
        // A null element throws a NullPointerException on the first getChild call, which the catch
        // below swallows, leaving every field as it was.
        try {
            // Each flag goes through the two-argument helper, so its default is false rather than
            // the current field value.
            setAdd(getBooleanValue(element, "add"));
            setRevert(getBooleanValue(element, "revert"));
            setEdit(getBooleanValue(element, "edit"));
            setUnedit(getBooleanValue(element, "unedit"));
            setCommit(getBooleanValue(element, "commit"));
            setUpdate(getBooleanValue(element, "update"));
            setCheckout(getBooleanValue(element, "checkout"));

            // Diff and diff-last are set to true on every load, whatever is stored.
            setDiff(true);
            setDiffLast(true);

            setShowHistory(getBooleanValue(element, "showHistory"));
            setHide(getBooleanValue(element, "hide"));
            setUpdateBeforeEdit(getBooleanValue(element, "updateBeforeEdit"));
            setAnnotate(getBooleanValue(element, "annotate"));
            setRemove(getBooleanValue(element, "remove"));
            setShowProperties(getBooleanValue(element, "showProperties"));

            // With no diffMode child, the current mode is kept. An unrecognised name falls back to
            // SELECTED.
            Element diffModeElement = element.getChild("diffMode");
            if (diffModeElement != null) {
                try {
                    // getText is not trimmed and valueOf needs an exact, case-sensitive name, so
                    // "LAST" loads as LAST while "last" or " LAST" falls back to SELECTED.
                    diffMode = DiffMode.valueOf(diffModeElement.getText());
                } catch (IllegalArgumentException e) {
                    diffMode = DiffMode.SELECTED;
                }
            }
        } catch (NullPointerException e) {
            // silently ignore
        }
    }

    private boolean getBooleanValue(final Element element, final String elementName) {
        // Every caller in this class goes through this overload, so a missing option always reads
        // as false.
        return getBooleanValue(element, elementName, false);
    }

    /**
     * Any text other than "true", ignoring case, parses as false.
     */
    private boolean getBooleanValue(final Element element, final String elementName, boolean defValue) {
        Element optionElement = element.getChild(elementName);
        // The default applies only when the child is absent; a present child holding "yes" gives
        // false even if defValue is true, and "TRUE" gives true.
        return optionElement == null ? defValue : Boolean.valueOf(optionElement.getText()).booleanValue();
    }

    /**
     * Children are appended without removing existing ones, so the element is expected to be empty
     * on entry.
     */
    public void writeExternal(final Element element) throws WriteExternalException {
        // Order is not significant to readExternal, which looks children up by name; the same
        // local variable is reused for each new child.
        Element child = new Element("add");
        child.setText(Boolean.toString(isAdd()));
        element.addContent(child);

        // Unlike copy and readExternal, remove is written second here, which is harmless because
        // reading is by name.
        child = new Element("remove");
        child.setText(Boolean.toString(isRemove()));
        element.addContent(child);

        child = new Element("revert");
        child.setText(Boolean.toString(isRevert()));
        element.addContent(child);

        child = new Element("edit");
        child.setText(Boolean.toString(isEdit()));
        element.addContent(child);

        child = new Element("unedit");
        child.setText(Boolean.toString(isUnedit()));
        element.addContent(child);

        child = new Element("commit");
        child.setText(Boolean.toString(isCommit()));
        element.addContent(child);


        child = new Element("update");
        child.setText(Boolean.toString(isUpdate()));
        element.addContent(child);

        child = new Element("checkout");
        child.setText(Boolean.toString(isCheckout()));
        element.addContent(child);

        // Both values are still written although readExternal ignores them and sets diff and
        // diffLast to true.
        child = new Element("diff");
        child.setText(Boolean.toString(isDiff()));
        element.addContent(child);

        child = new Element("diffLast");
        child.setText(Boolean.toString(isDiffLast()));
        element.addContent(child);

        child = new Element("showHistory");
        child.setText(Boolean.toString(isShowHistory()));
        element.addContent(child);

        child = new Element("hide");
        child.setText(Boolean.toString(isHide()));
        element.addContent(child);

        child = new Element("updateBeforeEdit");
        child.setText(Boolean.toString(isUpdateBeforeEdit()));
        element.addContent(child);

        child = new Element("annotate");
        child.setText(Boolean.toString(isAnnotate()));
        element.addContent(child);

        child = new Element("showProperties");
        child.setText(Boolean.toString(isShowProperties()));
        element.addContent(child);

        // Throws a NullPointerException if diffMode was set to null through the setter.
        child = new Element("diffMode");
        // DiffMode does not override toString, so this writes the constant's name, which is the
        // form valueOf in readExternal expects.
        child.setText(diffMode.toString());
        element.addContent(child);
    }


}
