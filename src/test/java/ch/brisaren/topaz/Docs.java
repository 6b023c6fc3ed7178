package ch.brisaren.topaz;

import ch.brisaren.topaz.core.TopazDocument;
import ch.brisaren.topaz.core.TopazSystem;
import ch.brisaren.topaz.datajuicer.DataList;
import ch.brisaren.topaz.datajuicer.DocumentData;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/**
 * Test helpers: the templates lie in src/test/resources/templates as id.fodt; the test topaz-config.xml selects the
 * template "main", which stands for the template a test names.
 */
public final class Docs {

    public static String url(File aFile) {
        return aFile.toPath().toAbsolutePath().toUri().toString();
    }

    /** TopazSystem whose accessor gives mainTemplate for "main", and every other id's own template. */
    public static TopazSystem topaz(final String mainTemplate) throws Exception {
        TopazSystem ts = TopazSystem.getInstance();
        ts.setTemplateAccessor(id -> {
            URL res = Docs.class.getResource("/templates/" + ("main".equals(id) ? mainTemplate : id) + ".fodt");
            try {
                return res == null ? null : Paths.get(res.toURI()).toUri().toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return ts;
    }

    /** The text of the PDF that createDocument writes from the template with the data. */
    public static String pdfText(String template, DocumentData data) throws Exception {
        File pdf = File.createTempFile("topaz", ".pdf");
        pdf.delete();
        topaz(template).createDocument(data, url(pdf));
        return pdfText(pdf);
    }

    /** pdftotext -layout; pages are separated by a form feed. */
    public static String pdfText(File pdf) throws Exception {
        Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").start();
        try (InputStream in = p.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IllegalStateException("pdftotext failed on " + pdf);
            }
            return text;
        } finally {
            pdf.delete();
        }
    }

    /** The template loaded and mixed with the data, as createDocument does before writing; the caller closes it. */
    public static TopazDocument mixed(String template, DocumentData data) throws Exception {
        TopazSystem ts = topaz(template);
        TopazDocument doc = ts.getDocBuilder().buildDocumentFromUrl(ts.getTemplateAccessor().getTemplate("main"));
        doc.mixWith(data);
        return doc;
    }

    /** A DataList of the flavor with the given key, value, key, value... */
    public static DataList line(String flavor, String... keyValues) {
        DataList line = new DataList(flavor);
        for (int i = 0; i < keyValues.length; i += 2) {
            line.addData(keyValues[i], keyValues[i + 1]);
        }
        return line;
    }

    private Docs() {
    }
}
