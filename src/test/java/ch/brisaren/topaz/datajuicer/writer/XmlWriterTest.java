/*
 * Pins the exact XML that XmlWriter.asXml makes from DocumentData: the databag first, then each
 * collection in the order added, with a nested collection written inside its parent right after
 * the parent's dataLists.
 */
package ch.brisaren.topaz.datajuicer.writer;

import static ch.brisaren.topaz.Docs.line;
import static org.junit.Assert.assertEquals;

import ch.brisaren.topaz.datajuicer.Collection;
import ch.brisaren.topaz.datajuicer.DocumentData;

import org.junit.Test;

public class XmlWriterTest {

    @Test
    public void writesDatabagAndNestedCollections() {
        DocumentData data = new DocumentData();
        data.addData("name", "Ana");
        Collection items = new Collection("Items");
        items.add(line("big", "a", "1"));
        Collection sub = new Collection("Sub");
        sub.add(line(null, "b", "2", "c", "3"));
        items.add(sub);
        data.add(items);
        // A second collection of the same name is written as its own element, not merged into the
        // first, and being empty gives an empty collection element.
        data.add(new Collection("Items"));

        // The null flavor gives a dataList with no flavor attribute while "big" is written out,
        // and no whitespace appears between elements.
        assertEquals("<?xml version=\"1.0\"?><documentData>"
                + "<databag><data><key>name</key><value>Ana</value></data></databag>"
                + "<collections><collection name=\"Items\">"
                + "<dataList flavor=\"big\"><data><key>a</key><value>1</value></data></dataList>"
                + "<collection name=\"Sub\"><dataList>"
                + "<data><key>b</key><value>2</value></data><data><key>c</key><value>3</value></data>"
                + "</dataList></collection></collection>"
                + "<collection name=\"Items\"></collection></collections></documentData>",
                XmlWriter.asXml(data));
    }
}
