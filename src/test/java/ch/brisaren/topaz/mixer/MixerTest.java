/*
 * Tests either read the PDF text through Docs.pdfText, where pages and layout matter, or mix a
 * template through Docs.mixed and inspect the document still open in the office server. The second
 * kind reads the body's plain text, where paragraphs are joined by "\n", and closes the document
 * in finally.
 */
package ch.brisaren.topaz.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.brisaren.topaz.Docs;
import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.core.TopazDocument;
import ch.brisaren.topaz.datajuicer.DocumentData;

import com.sun.star.container.XEnumeration;
import com.sun.star.text.XTextRange;

import org.junit.Test;

/**
 * Includes, global expressions and the post-processors' markers in mixed documents.
 */
public class MixerTest {

    private static DocumentData data(String... keyValues) {
        DocumentData data = new DocumentData();
        data.addData("name", "Ana");
        for (int i = 0; i < keyValues.length; i += 2) {
            data.addData(keyValues[i], keyValues[i + 1]);
        }
        return data;
    }

    /**
     * Closing in finally keeps a failing assertion from leaving the document loaded in the office
     * server.
     */
    private static String mixedText(String template, DocumentData data) throws Exception {
        TopazDocument doc = Docs.mixed(template, data);
        try {
            return doc.getXTextDoc().getText().getString();
        } finally {
            doc.close();
        }
    }

    @Test
    public void includesAreReplacedByTheirTemplates() throws Exception {
        // table_first (starting with a table) by its literal id, missing fails, footer through its doc-selection
        String text = Docs.pdfText("includes", data());
        // The text right after the table shows that an include starting with a table is copied
        // whole, and "[paste failed]" is what stands where a missing include was.
        assertTrue(text, text.matches(
                "(?s)\\s*Start\\s+In +Table\\s+below the table, Ana\\s+\\[paste failed\\]\\s+Thanks, Ana\\s+End\\s*"));
    }

    @Test
    public void includeSelectedAsNodocLeavesNoLine() throws Exception {
        String text = mixedText("includes", data("footer", "no"));
        // With footer=no the footer's selection yields no document, so the text ends right after
        // the failed include with no empty paragraph left in its place.
        assertTrue(text, text.endsWith("\n[paste failed]\nEnd"));
    }

    @Test
    public void globalExpressionsAreEvaluated() throws Exception {
        String text = mixedText("expressions", data("birth", "19800531", "blank", " ", "extra", "2"));
        // Worked values: birth 19800531 comes out as 31.05.1980; an unparsable and an empty
        // expression are kept verbatim; "\n{20,}" wants at least twenty empty paragraphs before
        // "Pushed".
        assertTrue(text, text.matches("Hello Ana\nBorn 31\\.05\\.1980\nA\nB\nC\nAna\n"
                + "Kept %=not parsable!=% and %==%\nPage 1 of 3\n{20,}Pushed"));
    }

    @Test
    public void markersAreProcessed() throws Exception {
        TopazDocument doc = Docs.mixed("markers", data());
        try {
            assertEquals("Top\nL1\nL2\nL3\nLoose text\nGlued text\nPage 1 / 2", doc.getXTextDoc().getText().getString());
            // Every paragraph must have ParaKeepTogether true exactly when its text is "Glued
            // text" and false elsewhere; the paragraph's text is the assertion message, naming the
            // one that fails.
            XEnumeration paras = QI.XEnumerationAccess(doc.getXTextDoc().getText()).createEnumeration();
            while (paras.hasMoreElements()) {
                Object para = paras.nextElement();
                assertEquals(QI.XTextRange(para).getString(), "Glued text".equals(QI.XTextRange(para).getString()),
                        QI.XPropertySet(para).getPropertyValue("ParaKeepTogether"));
            }
        } finally {
            doc.close();
        }
    }

    @Test
    public void pushToEndPushesWhatFollowsToTheEndOfThePage() throws Exception {
        TopazDocument doc = Docs.mixed("push", data());
        try {
            // The pushed text follows at least twenty empty paragraphs, which fill the single page
            // down to its bottom.
            assertTrue(doc.getXTextDoc().getText().getString().matches("Before push\n{20,}Pushed"));
            assertEquals(1, doc.getDocPageCount());
            // one line more no longer fits on the page
            XTextRange end = doc.getXTextDoc().getText().getEnd();
            end.getText().insertString(end, "\nmore", false);
            assertEquals(2, doc.getDocPageCount());
        } finally {
            doc.close();
        }
    }
}
