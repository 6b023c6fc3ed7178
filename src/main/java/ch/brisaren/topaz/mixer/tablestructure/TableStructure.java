/*
 * Builds the level structure of a template text table from its rows below the header and hands
 * data insertion to the level the caller chooses. The constructor reads a level index and a flavor
 * from each row's first cell and adds the row to that Level. insertData2 then looks up the level
 * and lets it copy and fill its template line into the destination table.
 */
package ch.brisaren.topaz.mixer.tablestructure;

import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.core.TopazDocument;
import ch.brisaren.topaz.mixer.expression.EvaluationContext;

import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.table.XTableRows;
import com.sun.star.text.XText;
import com.sun.star.text.XTextTable;

import java.util.ArrayList;
import java.util.List;

public class TableStructure {
    private final List<Level> theLevels;

    public TableStructure(XTextTable textTable, int nHeaderRows, TopazDocument topDoc) {
        theLevels = new ArrayList<Level>();

        // First : walk cells of template table
        // and build the structure of one dimension finite tree.
        XTableRows lines = textTable.getRows();
        int nLines = lines.getCount();
        XCellRange xCellRange = QI.XCellRange(textTable);
        for (int i = nHeaderRows; i < nLines; i++) {
            XText firstCellText = null;
            try {
                XCell firstCell = xCellRange.getCellByPosition(0, i);
                firstCellText = QI.XText(firstCell);

            } catch (com.sun.star.lang.IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            int levelIndex = Level.readLevel(firstCellText.getString());
            String flavor = Level.readFlavor(firstCellText.getString());

            // A new Level is created only when the index equals the number of levels so far, so
            // levels must first appear in the order 0, 1, 2. A row whose index skips ahead makes
            // the get below throw IndexOutOfBoundsException.
            if (theLevels.size() == levelIndex) {
                theLevels.add(new Level(levelIndex));
            }

            Level lvl = theLevels.get(levelIndex);
            lvl.addLine(xCellRange, i, flavor, textTable, topDoc);
        }
    }

    Level getLevel(int depth) {
        return theLevels.get(depth);
    }

    /**
     * An unknown level index or a NoSuchDataFlavorException is thrown as a TableOperationException.
     */
    public void insertData2(XTextTable textTable, int destTableLineIndex, int levelIndicator, EvaluationContext ec,
            List<String> textTableCursorsToMerge) throws EmptyLevelException, TableOperationException {
        try {
            Level lvl = theLevels.get(levelIndicator);

            lvl.insertData2(textTable, destTableLineIndex, ec, textTableCursorsToMerge);

        } catch (NoSuchDataFlavorException e) {
            throw new TableOperationException("no line for flavor " + e.getMessage() + " at level " + levelIndicator);
        } catch (IndexOutOfBoundsException e) {
            throw new TableOperationException("no template line for level " + levelIndicator);
        }
    }
}
