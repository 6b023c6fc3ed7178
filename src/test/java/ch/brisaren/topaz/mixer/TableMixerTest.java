/*
 * Each test builds DocumentData from collections, mixes a template and reads a named table back as
 * one string per row, or reads the PDF text when the layout of the whole document matters.
 * mixTable chains building, mixing and reading, and closes the document even when reading fails.
 */
package ch.brisaren.topaz.mixer;

import static ch.brisaren.topaz.Docs.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.brisaren.topaz.Docs;
import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.core.TopazDocument;
import ch.brisaren.topaz.datajuicer.Collection;
import ch.brisaren.topaz.datajuicer.Collectionable;
import ch.brisaren.topaz.datajuicer.DocumentData;

import com.sun.star.text.XTextTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Tables filled from collections, seen in the mixed document (template tables.fodt) or in the PDF.
 */
public class TableMixerTest {

    /**
     * Elements are added in the order given; a Collection element becomes a nested level of the
     * one built here.
     */
    private static Collection coll(String name, Collectionable... elements) {
        Collection result = new Collection(name);
        for (Collectionable element : elements) {
            result.add(element);
        }
        return result;
    }

    /** The table's rows, each as its cells' texts joined by "|". */
    private static List<String> rows(TopazDocument doc, String tableName) throws Exception {
        // getByName throws NoSuchElementException when the mixed document has no table of that
        // name.
        XTextTable table = QI.XTextTable(QI.XTextTablesSupplier(doc.getXTextDoc()).getTextTables().getByName(tableName));
        List<String> result = new ArrayList<String>();
        String row = null;
        for (String cellName : table.getCellNames()) {
            String text = QI.XText(table.getCellByName(cellName)).getString();
            // Cell names come row by row (A1, B1, A2, ...), so a name starting with A opens a new
            // row; for example A1 "Title" then an empty B1 give "Title|".
            if (cellName.startsWith("A")) {
                result.add(row = text);
            } else {
                // row holds the current row's text so far, so the last entry is replaced by the
                // longer string.
                result.set(result.size() - 1, row += "|" + text);
            }
        }
        return result;
    }

    private static List<String> mixTable(String tableName, Collection... data) throws Exception {
        DocumentData docData = new DocumentData();
        for (Collection collection : data) {
            docData.add(collection);
        }
        TopazDocument doc = Docs.mixed("tables", docData);
        try {
            return rows(doc, tableName);
        } finally {
            doc.close();
        }
    }

    @Test
    public void fillsOneRowPerLineAfterTheHeaderRows() throws Exception {
        // The first two rows are the template's header rows, kept as they are; each line then adds
        // one row below them in order, pen before ink.
        assertEquals(Arrays.asList("Title|", "Name|Qty", "pen|3", "ink|1"),
                mixTable("Items", coll("Items", line(null, "name", "pen", "qty", "3"), line(null, "name", "ink", "qty", "1"))));
        // a marker after a leading space is cleared whole; a collection with no table is left out
        assertEquals(Arrays.asList(" Name", "pen"),
                mixTable("Spaced", coll("Spaced", line(null, "name", "pen")), coll("Nowhere", line(null, "name", "ink"))));
    }

    @Test
    public void nestedCollectionsTakeTheNextLevelAndFlavorsTheirRow() throws Exception {
        Collection tree = coll("Tree", line(null, "name", "A"),
                coll("Sub", line(null, "detail", "a1"), line(null, "detail", "a2")), line("special", "name", "B"));
        // A's row comes first, then one row per Sub line with its detail in the second column,
        // then B in the row of its flavor "special", which shows the name between asterisks.
        assertEquals(Arrays.asList("Item|Detail", "A|", "|a1", "|a2", "*B*|"), mixTable("Tree", tree));
    }

    @Test
    public void spannedCellIsMergedInEachRow() throws Exception {
        Collection span = coll("Span", line(null, "left", "l1", "right", "r1"), line(null, "left", "l2", "right", "r2"));
        // The header row has three cells but each filled row has two, since the spanned cell is
        // merged in every row made from a line.
        assertEquals(Arrays.asList("A|B|C", "l1|r1", "l2|r2"), mixTable("Span", span));
    }

    @Test
    public void everyCellOfAThreeCellRowIsFilled() throws Exception {
        Collection lines = coll("Lines", line(null, "art", "Pen", "qty", "2", "price", "1.50"),
                line(null, "art", "Ink", "qty", "1", "price", "4.20"));
        // All three columns are checked, so a row filled only in its first cells would fail.
        assertEquals(Arrays.asList("Article|Qty|Price", "Pen|2|1.50", "Ink|1|4.20"), mixTable("Lines", lines));
    }

    @Test
    public void sameNameCollectionsFillOneCopyEach() throws Exception {
        DocumentData data = new DocumentData();
        data.add(coll("Items", line(null, "name", "first")));
        data.add(coll("Items", line(null, "name", "second")));
        data.add(coll("Items", line(null, "name", "third")));

        // Each of the three same-name collections fills its own copy of the table, in the order
        // added: first, second, third, each under its own Name header.
        String text = Docs.pdfText("table_copies", data);

        assertTrue(text, text.matches("(?s)\\s*Before\\s+Name\\s+first\\s+Name\\s+second\\s+Name\\s+third\\s+After\\s*"));
    }

    @Test
    public void rmIfNoDataRemovesAnEmptyTableAndTheLinesAfterIt() throws Exception {
        DocumentData data = new DocumentData();
        data.add(new Collection("Items"));
        data.add(new Collection("Kept"));
        TopazDocument doc = Docs.mixed("table_rm", data);
        try {
            // Items and its two empty paragraphs are gone; Kept (false) keeps its header row
            assertEquals("Before\nAfter\nHeader\nEnd", doc.getXTextDoc().getText().getString());
        } finally {
            doc.close();
        }
    }

    @Test
    public void rmIfNoDataWithDataOnlyClearsTheMarker() throws Exception {
        DocumentData data = new DocumentData();
        data.add(coll("Items", line(null, "name", "pen")));
        String text = Docs.pdfText("table_rm", data);
        // With a line present the table stays with its row, and the trailing "\s.*" accepts
        // whatever the template has after "After".
        assertTrue(text, text.matches("(?s)\\s*Before\\s+Name\\s+pen\\s+After\\s.*"));
    }
}
