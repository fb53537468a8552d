package com.calbevel.workassure.ir.businesslogic.records;

import android.util.Log;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.framework.StringPool;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.CsvReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A hierarchy of template data, keyed in uppercase.
 */
final class TemplateCache extends BaseObject {
    private static final String TEMPLATE_NAME = "Template";
    /**
     * Keys are always upper case, and getTemplate upper-cases its argument, so "abc" and "ABC"
     * reach the same entry.
     */
    private Map templates;

    /**
     * Used for subtemplates; never builds or logs the tree.
     */
    private TemplateCache(TreeNode node) {
        super(node);
        this.templates = new HashMap();
    }

    public TemplateCache(TreeNode node, boolean rootNode) {
        super(node);
        this.templates = new HashMap();
        // Only the root wraps the existing model children and logs them.
        if (rootNode) {
            buildTemplateTree();
            logTemplateTree();
        }
    }

    void resetRows() { delete(); }

    /**
     * Adds a template that is keyed by the specified name.
     */
    public final TemplateCache addTemplate(String name) {
        String upperCaseName = name.toUpperCase();
        // getOrCreateChild reuses an existing node, but the map entry is always replaced by a new
        // wrapper.
        TemplateCache template = new TemplateCache(this.getModel().getOrCreateChild(upperCaseName));
        this.templates.put(upperCaseName, template);
        return template;
    }

    /**
     * Gets the subtemplate that has the specified name.
     */
    public final TemplateCache getTemplate(String name) { return (TemplateCache) this.templates.get(name.toUpperCase()); }

    /**
     * Returns the values of the model's child nodes.
     */
    public final List getRows() { return getModel().getChildValues(); }

    /**
     * Returns a list of this template's subtemplates.
     */
    public final List listTemplates() { return new ArrayList(this.templates.values()); }

    /**
     * Reads the specified string containing the contents of a CSV file and
     * uses the contents to populate rows in this template. The first row
     * holds the names of the name-value mappings in each row; if one of the
     * names contains a space, the whole content is stored as a single
     * Template value instead.
     */
    public final void loadRows(String content) {
        // Names and values go through the string pool, so repeated strings across rows can be
        // shared.
        StringPool strings = ProtocolRegistry.getInstance().getEventDispatcher();
        TreeNode t = this.getModel();
        // Existing rows are cleared first. If reading fails later, the rows read so far stay and
        // save() is never reached.
        t.clearChildren();
        CsvReader reader = new CsvReader(new StringReader(content));

        try {
            String[] names = reader.readNext();
            // A null, empty or spaced header stores the whole content as one value. For example,
            // "Code,Desc" gives rows, while "Code Name,Desc" gives a single Template value.
            if (hasNoSpaces(names)) {
                strings.internAll(names);
                String[] line;
                // Rows are keyed "1", "2", ... in file order; the header is not counted.
                for (int rowNumber = 0; (line = reader.readNext()) != null; ) {
                    ++rowNumber;
                    TreeNode row = t.getOrCreateChild(strings.intern(Integer.toString(rowNumber)));
                    String[] values = line;
                    strings.internAll(line);

                    // A row with fewer values than names throws, which ends the load in the catch
                    // without saving. Extra values are ignored.
                    for (int i = 0; i < names.length; ++i) { row.setValue(names[i], values[i], false); }
                }
            } else { t.getOrCreateChild("").setValue("Template", strings.intern(content), false); }

            save();
        } catch (Exception e) {
            Logger.getRoot().errorWithCause(String.format("CreateRows() Failed to read master table <%s>",
                    this.getModel().getPath()), e);
        } finally { reader.close(); }
    }

    /**
     * Reads the specified string containing the contents of a CSV file and
     * uses the contents to populate phrases in this template. The first row
     * is skipped; every other row with at least two columns maps its first
     * column to its second.
     */
    public final void loadPhrases(String content) {
        StringPool strings = ProtocolRegistry.getInstance().getEventDispatcher();
        TreeNode phrases = this.getModel();
        phrases.clearChildren();
        CsvReader reader = new CsvReader(new StringReader(content));
        try {
            // All phrases share one child keyed "".
            TreeNode row = phrases.getOrCreateChild("");
            // The first row is skipped whatever it holds.
            reader.readNext();

            String[] line;
            while ((line = reader.readNext()) != null) {
                // Rows with fewer than two columns are skipped; columns after the second are
                // ignored.
                if (line.length >= 2) {
                    strings.internAll(line);
                    row.setValue(line[0], line[1], false);
                }
            }

            save();
        } catch (Exception e) {
            Logger.getRoot().errorWithCause(String.format("DataSet:CreatePhraseRow() Failed to read phrase table <%s>",
                    this.getModel().getPath()), e);
        } finally { reader.close(); }
    }

    /**
     * Return whether the specified array of strings is non-empty and has no spaces.
     */
    private static boolean hasNoSpaces(String[] values) {
        // Null or empty input yields false, which sends loadRows to the single-value path.
        if (values != null && values.length != 0) {
            for (String value : values) {
                if (value.contains(" ")) { return false; }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the missing subtemplates for the first three levels of the model's child nodes.
     */
    private void buildTemplateTree() {
        // Wraps three levels: top, child and row nodes. Deeper nodes get no subtemplate, and
        // existing entries are kept.
        for (TreeNode node : (List<TreeNode>) getModel().getChildren()) {
            TemplateCache currentSubTemplate = getTemplate(node.getKey());
            if (currentSubTemplate == null) { currentSubTemplate = this.addTemplate(node.getKey()); }

            for (TreeNode childNode : (List<TreeNode>) node.getChildren()) {
                TemplateCache grandChildSubTemplate = currentSubTemplate.getTemplate(childNode.getKey());
                if (grandChildSubTemplate == null) { grandChildSubTemplate = currentSubTemplate.addTemplate(childNode.getKey()); }

                for (TreeNode rowNode : (List<TreeNode>) childNode.getChildren()) {
                    if (grandChildSubTemplate.getTemplate(rowNode.getKey()) == null) { grandChildSubTemplate.addTemplate(rowNode.getKey()); }
                }
            }
        }

    }

    /**
     * Logs the keys of the first three levels of the model's child nodes.
     */
    private void logTemplateTree() {
        // Logs at error level, indented three spaces per level.
        for (TreeNode node : (List<TreeNode>) getModel().getChildren()) {
            Log.e("IR-LoadMasterData", node.getKey());
            for (TreeNode childNode : (List<TreeNode>) node.getChildren()) {
                Log.e("IR-LoadMasterData", "   " + childNode.getKey());
                for (TreeNode rowNode : (List<TreeNode>) childNode.getChildren()) {
                    Log.e("IR-LoadMasterData", "      " + rowNode.getKey());
                }
            }
        }
    }
}
