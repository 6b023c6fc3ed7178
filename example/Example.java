import ch.brisaren.topaz.core.TopazSystem;
import ch.brisaren.topaz.datajuicer.Collection;
import ch.brisaren.topaz.datajuicer.DataList;
import ch.brisaren.topaz.datajuicer.DocumentData;

import java.nio.file.Paths;

/**
 * Writes a PDF with Topaz: java Example.java TEMPLATE_FOLDER OUTPUT.pdf key=value ...
 * The template of an id is TEMPLATE_FOLDER/id.fodt. Each pair goes into the databag and also becomes a line
 * (key, value) of the collection "Items", which fills the template's table of that name.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        final String folder = args[0];
        DocumentData data = new DocumentData();
        Collection items = new Collection("Items");
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            data.addData(pair[0], pair[1]);
            DataList line = new DataList(null);
            line.addData("key", pair[0]);
            line.addData("value", pair[1]);
            items.add(line);
        }
        data.add(items);

        TopazSystem topaz = TopazSystem.getInstance();
        topaz.setTemplateAccessor(id -> Paths.get(folder, id + ".fodt").toAbsolutePath().toUri().toString());
        topaz.createDocument(data, Paths.get(args[1]).toAbsolutePath().toUri().toString());
        System.exit(0);
    }
}
