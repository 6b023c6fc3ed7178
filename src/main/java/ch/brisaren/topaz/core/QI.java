/*
 * Static helpers that turn an untyped UNO object into one of its interfaces through
 * UnoRuntime.queryInterface, so a caller writes QI.XText(cell) rather than passing the class
 * token. The methods keep no state and do not depend on one another, and the private constructor
 * leaves them reachable only statically. Callers that chain on the result, as in
 * QI.XPropertySet(para).getPropertyValue(...), rely on the object really offering that type.
 */
package ch.brisaren.topaz.core;

import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.table.XCellRange;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextRange;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTablesSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XSearchable;
import com.sun.star.view.XSelectionSupplier;

/**
 * Query interface: one short cut to UnoRuntime.queryInterface per uno type used by Topaz. Each returns null when the
 * object does not support the type.
 */
public final class QI {

    /**
     * Each method shares its name with the interface it returns, which Java allows because method
     * and type names live apart, so a call such as QI.XCellRange(table) reads like a cast.
     */
    public static XCellRange XCellRange(Object anObject) {
        return UnoRuntime.queryInterface(XCellRange.class, anObject);
    }

    public static XEnumerationAccess XEnumerationAccess(Object anObject) {
        return UnoRuntime.queryInterface(XEnumerationAccess.class, anObject);
    }

    public static XParagraphCursor XParagraphCursor(Object anObject) {
        return UnoRuntime.queryInterface(XParagraphCursor.class, anObject);
    }

    public static XPropertySet XPropertySet(Object anObject) {
        return UnoRuntime.queryInterface(XPropertySet.class, anObject);
    }

    public static XSearchable XSearchable(Object anObject) {
        return UnoRuntime.queryInterface(XSearchable.class, anObject);
    }

    public static XSelectionSupplier XSelectionSupplier(Object anObject) {
        return UnoRuntime.queryInterface(XSelectionSupplier.class, anObject);
    }

    public static XText XText(Object anObject) {
        return UnoRuntime.queryInterface(XText.class, anObject);
    }

    public static XTextRange XTextRange(Object anObject) {
        return UnoRuntime.queryInterface(XTextRange.class, anObject);
    }

    /**
     * getTextTables().getByName returns a plain Object, so a table goes through this method before
     * its cell names and cells can be read, as TableMixerTest.rows does.
     */
    public static XTextTable XTextTable(Object anObject) {
        return UnoRuntime.queryInterface(XTextTable.class, anObject);
    }

    public static XTextTablesSupplier XTextTablesSupplier(Object anObject) {
        return UnoRuntime.queryInterface(XTextTablesSupplier.class, anObject);
    }

    /**
     * constructeur prive: ne doit pas etre instancie
     */
    private QI() {
    }
}
