/*
 * Tells a restart apart by the identity of TopazSystem's component context: the same instance
 * means the same connection, a new one means the connection was made again. Each test first calls
 * restartOO itself, so the outcome does not hang on how many documents earlier tests wrote.
 */
package ch.brisaren.topaz.core;

import static ch.brisaren.topaz.Docs.line;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.brisaren.topaz.Docs;
import ch.brisaren.topaz.datajuicer.Collection;
import ch.brisaren.topaz.datajuicer.DocumentData;

import com.sun.star.uno.XComponentContext;

import org.junit.Test;

/**
 * Restarts of the office server through the killScript and startScript of the test topaz-config.xml, which sets
 * maxDocsPerRestart to 3.
 */
public class RestartTest {

    private static void assertInvoiceWritten(String customer) throws Exception {
        DocumentData data = new DocumentData();
        data.addData("name", customer);
        Collection items = new Collection("Items");
        items.add(line(null, "article", "Pen", "price", "1.00"));
        data.add(items);
        String text = Docs.pdfText("invoice", data);
        // (?s) lets \s+ span line breaks, and the anchored pattern wants the whole PDF text to be
        // this one invoice with a single Pen row, the customer's name in both places.
        assertTrue(text, text.matches("(?s)\\s*Invoice for " + customer + "\\s+Article +Price\\s+Pen +1\\.00\\s+Thanks, "
                + customer + "\\s*"));
    }

    @Test
    public void periodicRestartRunsBeforeDocumentNPlusOne() throws Exception {
        TopazSystem ts = TopazSystem.getInstance();
        // a restart starts the count again
        assertTrue(ts.restartOO());
        XComponentContext ctx = ts.getComponentContext();
        for (int i = 1; i <= 3; i++) {
            assertInvoiceWritten("Customer" + i);
            // Documents one to three stay within the limit of three, so the context must stay the
            // very same object.
            assertSame(ctx, ts.getComponentContext());
        }
        assertInvoiceWritten("Customer4");
        // Three documents were written since the restart, so the fourth must come after a new
        // restart and get a fresh context.
        assertNotSame(ctx, ts.getComponentContext());
    }

    @Test
    public void deadServerIsRestartedAndTheDocumentWritten() throws Exception {
        TopazSystem ts = TopazSystem.getInstance();
        // the count starts again, so no periodic restart comes before the next document
        assertTrue(ts.restartOO());
        XComponentContext ctx = ts.getComponentContext();
        // A zero exit value of the kill script is taken as the server being gone; the next
        // document must still be written, through a new connection.
        Process kill = Runtime.getRuntime().exec(ts.getProperties().getOoKillScript());
        assertTrue(kill.waitFor() == 0);

        assertInvoiceWritten("Survivor");
        assertNotSame(ctx, ts.getComponentContext());
    }
}
