package ch.brisaren.topaz.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.brisaren.topaz.datajuicer.DocumentData;

import org.junit.Test;

/**
 * Template selection by the doc-selection rules of the test topaz-config.xml.
 */
public class TopazSystemConfigurationTest {

    private final TopazSystemConfiguration config = new TopazSystemConfiguration();

    private String letterFor(String... keyValues) {
        DocumentData data = new DocumentData();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.addData(keyValues[i], keyValues[i + 1]);
        }
        return config.resolveId(data, "letter");
    }

    @Test
    public void defaultSelectionSetsTheId() {
        assertEquals("main", config.resolveId(new DocumentData()));
    }

    @Test
    public void nestedWhenAndOtherwiseThenConcat() {
        // the nested when matches: its set, then the outer when's concat
        assertEquals("letter_vip_fr", letterFor("lang", "fr", "vip", "yes"));
        // the nested when is false: the nested otherwise runs
        assertEquals("letter_fr", letterFor("lang", "fr", "vip", "no"));
    }

    @Test
    public void falseConditionsLeaveTheOtherwise() {
        assertEquals("letter_de", letterFor("lang", "de"));
        assertEquals("letter_de", letterFor());
    }

    @Test
    public void twoMatchingWhensSkipTheOtherwise() {
        DocumentData data = new DocumentData();
        data.addData("a", "1");
        data.addData("b", "1");
        // nested in a when and at the top of the doc-selection
        assertEquals("aAB", config.resolveId(data, "pair"));
    }

    @Test
    public void nodocGivesStar() {
        assertEquals("*", letterFor("lang", "none"));
    }

    @Test
    public void unknownSelectionGivesNull() {
        assertNull(config.resolveId(new DocumentData(), "nosuchselection"));
    }
}
