/*
 * Feeds CSV text straight into a MasterDataLookup as MASTER_DATA_UPDATE entries and reads the
 * tables back, checking header-named columns, quoted commas, per-BUID options with defaults, a
 * header containing a space, and a short row ending the load. Tables stored under the BUID '#' are
 * read back through getGlobalRows.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.Node;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Master-data tables parsed from CSV text (MasterDataLookup.storeTableEntry, TemplateCache.loadRows). */
@RunWith(RobolectricTestRunner.class)
public class MasterDataParseTest {
    private final MasterDataLookup master = new MasterDataLookup("MasterData");

    /** Stores a table as a MASTER_DATA_UPDATE entry carries it. */
    private void store(String buid, String table, String csv) {
        Node entry = new Node("MASTER_DATA_UPDATE");
        entry.setValue("SMSBUID", buid, false);
        entry.setValue("TableName", table, false);
        entry.setValue("TablePath", csv, false);
        master.storeTableEntry(entry, null);
    }

    /** A stand-in data file as the stand-in sends it (without its "#!" note line). */
    private static String stubFile(String path) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/backoffice/data/master", path)), StandardCharsets.ISO_8859_1);
        // Drops everything up to and including the first newline; with no newline indexOf gives -1
        // and the whole text is kept.
        return text.substring(text.indexOf('\n') + 1);
    }

    @Test
    public void rowsAreReadUnderTheHeaderNames() throws Exception {
        store("B1", "MCAOption", stubFile("B1/MCAOption.csv"));
        // These B1 values come from the stored MCAOption file: empty comments not allowed, call
        // history shown.
        assertFalse(master.isCommentEmptyAllowed("B1"));
        assertTrue(master.isDisplayCallHistory("B1"));
        // an absent table gives the default
        assertTrue(master.isCommentEmptyAllowed("B2"));

        // The quoted field keeps its comma, so the table has two rows of Code and Desc, not a
        // third column.
        store("#", "PTOType", "Code,Desc\nS,\"Shift, whole day\"\nB,Part of a day\n");
        List<Lookup> rows = master.getGlobalRows("PTOType");
        assertEquals(2, rows.size());
        assertEquals("Shift, whole day", rows.get(0).getValue("Desc"));
        assertEquals("B", rows.get(1).getValue("Code"));
    }

    @Test
    public void aHeaderWithASpaceKeepsTheWholeText() throws Exception {
        String template = stubFile("global/IRReceiptTemplate.csv");
        store("#", "IRReceiptTemplate", template);
        List<Lookup> rows = master.getGlobalRows("IRReceiptTemplate");
        assertEquals(1, rows.size());
        // The single row's Template value is the whole text, header line included.
        assertEquals(template, rows.get(0).getValue("Template"));
    }

    @Test
    public void aShortRowEndsTheTableAndKeepsTheRowsBefore() {
        store("#", "Shift", "Code,Desc\nA,Early\nB\nC,Late\n");
        List<Lookup> rows = master.getGlobalRows("Shift");
        // the short row is the last one read (its missing value ends the load), "C" is never read
        assertEquals(2, rows.size());
        assertEquals("Early", rows.get(0).getValue("Desc"));
        assertEquals("B", rows.get(1).getValue("Code"));
    }
}
