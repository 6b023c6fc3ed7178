/*
 * Models one row of a template text table as a list of cell wrappers and copies that row into a
 * destination table at a given row index. insertData2 drives the work. selectForCopy selects the
 * template row through the document controller and takes its transferable, and cursorToLine
 * selects the first cell of the target row so the transferable is inserted there. Each destination
 * cell is then handled in column order: its %=name=% markers get variable values and it takes the
 * styles of the template cell at the same index. Range names of cells spanning several columns are
 * collected for the caller.
 */
package ch.brisaren.topaz.mixer.tablestructure;

import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.core.TopazDocument;
import ch.brisaren.topaz.mixer.expression.EvaluationContext;

import com.sun.star.datatransfer.XTransferable;
import com.sun.star.datatransfer.XTransferableSupplier;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTableCursor;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.view.XSelectionSupplier;

import java.util.ArrayList;
import java.util.List;

class Line {
    private final int level;
    /**
     * Zero-based row of this line in the template table. Cell names are one-based, hence the +1
     * when building names, such as A3 for index 2.
     */
    private final int lineIndexInTable;
    private final TopazDocument ownerDoc;
    private final XTextTable ownerTable;
    /**
     * Filled by add in column order, so entry i is paired with destination column i when data is
     * filled.
     */
    private final List<Cell> theCells;

    public Line(int theLevel, XTextTable motherTable, int lineIndexInTable, TopazDocument topDoc) {
        level = theLevel;
        this.lineIndexInTable = lineIndexInTable;

        theCells = new ArrayList<Cell>();
        ownerTable = motherTable;
        ownerDoc = topDoc;
    }

    /**
     * insertTransferable works on the document's current selection, so selecting cell A of row
     * lineNr+1 decides where the copied row lands.
     */
    private XTransferableSupplier cursorToLine(int lineNr) throws com.sun.star.lang.IllegalArgumentException {
        XSelectionSupplier selector = QI.XSelectionSupplier(ownerDoc.getXTextDoc().getCurrentController());
        XCell firstCell = ownerTable.getCellByName("A" + (lineNr + 1));
        selector.select(firstCell);

        return ownerDoc.getTransferableSupplier();
    }

    private void replaceVars(XText cellText, EvaluationContext ec) {
        // Replace variable names with values
        String fullCellText = cellText.getString();
        short exprStartIdx = (short) fullCellText.indexOf("%=");
        short exprEndIdx = (short) fullCellText.indexOf("=%", exprStartIdx);

        while ((exprStartIdx > -1) && (exprEndIdx > -1)) {
            String innerText = fullCellText.substring(exprStartIdx + 2, exprEndIdx);
            String newText = ec.getVariableValueForName(innerText);
            // An unknown name gives null, so the marker is simply removed.
            newText = (newText == null) ? "" : newText;

            XTextCursor cellCursor = cellText.createTextCursor();
            cellCursor.gotoStart(false);
            // The value is inserted right after the closing marker first, so the start index stays
            // valid for removing the marker next. For "a%=x=%b" with x=5 the text becomes
            // "a%=x=%5b", then the five characters from index 1 are removed, giving "a5b".
            cellCursor.goRight((short) (exprEndIdx + 2), false);
            cellCursor.setString(newText);

            cellCursor.gotoStart(false);
            cellCursor.goRight(exprStartIdx, false);
            cellCursor.goRight((short) (exprEndIdx - exprStartIdx + 2), true);
            cellCursor.setString("");

            // The text is read again because the replacement changed its length and positions.
            fullCellText = cellText.getString();
            exprStartIdx = (short) fullCellText.indexOf("%=");
            exprEndIdx = (short) fullCellText.indexOf("=%", exprStartIdx);
        }
    }

    private XTransferable selectForCopy() throws com.sun.star.lang.IllegalArgumentException,
            com.sun.star.lang.IndexOutOfBoundsException {
        XTextViewCursor vCursor = ownerDoc.getViewCursor();
        XSelectionSupplier selector = QI.XSelectionSupplier(ownerDoc.getXTextDoc().getCurrentController());
        XCell firstCell = ownerTable.getCellByName("A" + (lineIndexInTable + 1));
        selector.select(firstCell);

        // A row of several cells is selected as a range of cells: moving the view cursor right
        // inside a cell that holds text moves one character, not on to the next cell. A one-cell
        // row is copied as the text of its cell: the cursor selects up to its end.
        if (countCells() > 1) {
            selector.select(QI.XCellRange(ownerTable).getCellRangeByPosition(0, lineIndexInTable,
                    countCells() - 1, lineIndexInTable));
        } else if (QI.XText(firstCell).getString().length() > 0) { vCursor.gotoEnd(true); }
        return ownerDoc.getTransferableSupplier().getTransferable();
    }

    void add(XCell cell) {
        theCells.add(new Cell(cell));
    }

    void insertData2(XTextTable textTable, int destTableLineIndex, EvaluationContext ec,
            List<String> textTableCursorsToMerge) throws TableOperationException {
        try {
            // Copy line as is to destination table
            XTransferable transf = selectForCopy();
            XTransferableSupplier targ = cursorToLine(destTableLineIndex);
            targ.insertTransferable(transf);

            // Fill cells of newly inserted line with data from the request
            XCellRange xCellRange = QI.XCellRange(textTable);
            for (int i = 0; i < theCells.size(); i++) {
                XCell daCell = xCellRange.getCellByPosition(i, destTableLineIndex);
                XText cellText = QI.XText(daCell);

                replaceVars(cellText, ec);

                Cell modelCell = theCells.get(i);
                modelCell.applyStylesTo(daCell);

                int colSpan = modelCell.getColSpan();

                if (colSpan > 1) {
                    // The range starts at column i and covers colSpan cells. For i=1, colSpan=3
                    // and row index 4, the cursor starts at A5, moves right once to B5, then
                    // selects two more cells through D5.
                    XTextTableCursor tableCursor = ownerTable.createCursorByCellName("A"
                            + (destTableLineIndex + 1));
                    if (i > 0) {
                        tableCursor.goRight((short) i, false);
                    }

                    if ((colSpan - 1) > 0) {
                        tableCursor.goRight((short) (colSpan - 1), true);
                    }

                    textTableCursorsToMerge.add(tableCursor.getRangeName());
                }
            }
        } catch (Exception e) {
            // Any failure, including UNO exceptions from selecting or inserting, reaches the
            // caller as this one exception type.
            throw new TableOperationException("an exception raised while filling line with data" + e);
        }
    }

    public int countCells() {
        return theCells.size();
    }

    public int getLevel() {
        return level;
    }
}
