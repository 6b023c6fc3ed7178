/*
 * End-to-end checks of TopazSystem.createDocument: one fills the invoice template with a name and
 * an Items collection and reads back the PDF text, the other gives a template id with no template
 * and expects the exact error message.
 */
package ch.brisaren.topaz.core;

import static ch.brisaren.topaz.Docs.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.brisaren.topaz.Docs;
import ch.brisaren.topaz.datajuicer.Collection;
import ch.brisaren.topaz.datajuicer.DocumentData;

import java.io.File;

import org.junit.Test;

public class TopazSystemTest {

    @Test
    public void createsPdfWithExpressionTableAndInclude() throws Exception {
        DocumentData data = new DocumentData();
        data.addData("name", "Ana Muster");
        Collection items = new Collection("Items");
        items.add(line(null, "article", "Pencil", "price", "2.50"));
        items.add(line(null, "article", "Eraser", "price", "1.20"));
        data.add(items);

        String text = Docs.pdfText("invoice", data);

        assertTrue(text, text.contains("Invoice for Ana Muster"));
        // Pencil must come before Eraser, as they were added, with only spaces between the columns
        // as pdftotext -layout lays them out.
        assertTrue(text, text.matches("(?s).*Article +Price\\s+Pencil +2\\.50\\s+Eraser +1\\.20\\s+Thanks, Ana Muster.*"));
        // No percent sign may remain, so every %-delimited expression in the template was
        // replaced.
        assertTrue(text, !text.contains("%"));
    }

    @Test
    public void missingTemplateFails() throws Exception {
        try {
            // No nosuchtemplate.fodt resource exists, so the accessor returns null for "main"; the
            // PDF is never written, so its path is unused.
            Docs.topaz("nosuchtemplate").createDocument(new DocumentData(), Docs.url(new File("unused.pdf")));
            fail();
        } catch (Exception e) {
            assertEquals("No document found matching template ID main", e.getMessage());
        }
    }
}
