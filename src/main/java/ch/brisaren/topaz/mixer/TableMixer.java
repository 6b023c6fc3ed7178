package ch.brisaren.topaz.mixer;

import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.core.TopazDocument;
import ch.brisaren.topaz.datajuicer.Collection;
import ch.brisaren.topaz.datajuicer.Collectionable;
import ch.brisaren.topaz.datajuicer.Data;
import ch.brisaren.topaz.datajuicer.DataList;
import ch.brisaren.topaz.mixer.expression.EvaluationContext;
import ch.brisaren.topaz.mixer.tablestructure.EmptyLevelException;
import ch.brisaren.topaz.mixer.tablestructure.TableOperationException;
import ch.brisaren.topaz.mixer.tablestructure.TableStructure;

import com.sun.star.container.XEnumeration;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.table.XTableRows;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextTable;
import com.sun.star.text.XTextTableCursor;
import com.sun.star.uno.Any;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *  Ce mixer a comme fonction de remplir les tables avec les donnees passées en parametre
 */
class TableMixer {

    /**
     * Structure contenant des informations de suppression de tableau à la fin du document
     * <p>
     * Pour comprendre le principe vous pouvez regader dans la fonction getNbOfLinesToRemoveAfterArray
     */
    private static class RemoveInfo {
        /**
         * nombre de ligne à supprimer
         */
        int linesToRemove = 0;

        /**
         * indique s'il faut supprimer ou pas
         */
        boolean remove = false;
    }

    /**
     * Pattern permettant de trouver l'instruction incriminée dans l'instruction %{RM_IF_NO_DATA:(true|false)}% </code>
     * dans le tableau Il recherche cela en utilisant l'expression régulière :
     * <p>
     * %\{RM_IF_NO_DATA:(true|false)[\s*,\s*[0-9]*]*\}%
     */
    private static final Pattern REMOVE_TABLE_IF_NO_DATA_PATTERN = Pattern
            .compile("%\\{RM_IF_NO_DATA:(true|false)[\\s*,\\s*[0-9]*]*\\}%");

    /**
     * Fonction permattant de retourner la supression à effectuer dans le cas d'un tableau devant être supprimer Pour
     * faire ceci les motifs dans le tableau sont recherchés
     * 
     * @param textTable
     *            le tableau à analyser
     * @return les informations sur les lignes à supprimer
     */
    private static RemoveInfo getNbOfLinesToRemoveAfterArray(XTextTable textTable) {
        // Defaults mean "keep the table, remove no lines". They are returned unchanged when there
        // is no marker or when any exception is swallowed below.
        RemoveInfo toRemove = new RemoveInfo();

        /*
         * nous avons besoin d'acceder à la premiere cellule du tableau premièrement.
         */
        XCellRange xCellRange = QI.XCellRange(textTable);

        try {
            // Only cell (0,0) is inspected, so the marker must be placed in the first cell of the
            // table.
            XCell cell = xCellRange.getCellByPosition(0, 0);
            XText firstCellText = QI.XText(cell);
            String cellText = firstCellText.getString();

            // find() lets the marker sit anywhere in the cell text, not just at its start.
            Matcher m = TableMixer.REMOVE_TABLE_IF_NO_DATA_PATTERN.matcher(cellText);
            if (m.find()) {
                /*
                 * suppression du motif de la premiere cellule du tableau
                 */
                short start = (short) m.start();
                short end = (short) m.end();
                String result = cellText.substring(start, end);

                /*
                 * recherche du nombre de lignes à supprimer
                 */
                Matcher mNbLines = Pattern.compile("[1-9][0-9]*").matcher(result);
                if (mNbLines.find()) {
                    toRemove.linesToRemove = Integer.parseInt(result.substring(mNbLines.start(), mNbLines.end()));
                }

                // The captured flag is either true or false, so this search is effectively that
                // flag.
                toRemove.remove = Pattern.compile("true").matcher(result).find();

                // This selects exactly the marker's characters and replaces them with nothing, so
                // the marker never reaches the output.
                XTextCursor cellCursor = firstCellText.createTextCursor();
                cellCursor.gotoStart(false);
                cellCursor.goRight(start, false);
                cellCursor.goRight((short) (end - start), true);
                cellCursor.setString("");
            }
        } catch (Exception e) {
        }

        return toRemove;
    }

    /**
     * Retourne le XTextContent qui suit le tableau dans le texte du document, ou null.
     */
    static XTextContent getContentAfter(XTextTable textTable, TopazDocument topDoc)
            throws com.sun.star.container.NoSuchElementException, com.sun.star.lang.WrappedTargetException {
        XEnumerationAccess xParaAccess = QI.XEnumerationAccess(topDoc.getXTextDoc().getText());
        XEnumeration xEnum = xParaAccess.createEnumeration();
        XTextContent afterTableContent = null;
        // This walks the top-level contents of the body text to find the element that
        // directly follows this table. If the table is last, nothing is found.
        while (xEnum.hasMoreElements() && afterTableContent == null) {
            Any any = (Any) xEnum.nextElement();
            XTextContent xContent = (XTextContent) any.getObject();
            if (xContent instanceof XTextTable && textTable.equals(xContent)) {
                if (xEnum.hasMoreElements()) {
                    afterTableContent = (XTextContent) ((Any) xEnum.nextElement()).getObject();
                }
            }
        }
        return afterTableContent;
    }

    /**
     * Construit un objet de type EvaluationContext à partir d'une liste de données Des données de type DataList étant
     * une liste associative clef/valeur, cette liste est parcourue et chaque association est transferrée dans les
     * variables de l'EvaluationContext crée.
     */
    private EvaluationContext createContextFrom(DataList line) {
        // A later Data with the same key overwrites an earlier one in the context.
        EvaluationContext ec = new EvaluationContext();

        ec.setFlavor(line.getFlavor());
        Iterator<Data> lineIter = line.iterator();
        while (lineIter.hasNext()) {
            Data aData = lineIter.next();
            ec.setVar(aData.getKey(), aData.getValue());
        }

        return ec;
    }

    /**
     * Recursive walk of the data tree. Each DataList appends one row at the end of the table. Any
     * other element is treated as a nested Collection and handled one level deeper (levelIndicator
     * + 1).
     */
    private void insertData2(Collection tableData, XTextTable textTable, TableStructure ts, int levelIndicator,
            List<String> textTableCursorsToMerge) throws TableOperationException {
        Iterator<Collectionable> iter = tableData.iterator();

        while (iter.hasNext()) {
            Collectionable element = iter.next();

            if (element instanceof DataList) {
                DataList line = (DataList) element;
                EvaluationContext ec = createContextFrom(line);

                int destTableLineIndex = insertLine(textTable);

                try {
                    ts.insertData2(textTable, destTableLineIndex, levelIndicator, ec, textTableCursorsToMerge);
                } catch (EmptyLevelException e) {
                    throw new TableOperationException(e.getMessage());
                }

            } else {
                Collection subTable = (Collection) element;
                insertData2(subTable, textTable, ts, levelIndicator + 1, textTableCursorsToMerge);
            }
        }
    }

    /**
     * Appends a single row after the last one and returns its index. For a 3-row table it inserts
     * at 3 and returns 3.
     */
    private int insertLine(XTextTable textTable) {
        XTableRows xRows = textTable.getRows();
        int insertIndex = xRows.getCount();
        xRows.insertByIndex(insertIndex, 1);

        return insertIndex;
    }

    /**
     * Fonction permettant de gérer les motifs mis dans les cellules d'entête formattant certains données..
     * 
     * @param textTable
     *            l'instance de la table à analyser
     * @return le nombre de lignes à traiter comme entête de tableau
     * 
     * @throws com.sun.star.lang.IndexOutOfBoundsException
     */
    private int manageHeaderInfos(XTextTable textTable) throws com.sun.star.lang.IndexOutOfBoundsException {
        // Without a HEADER_ROWS marker, exactly one header row is assumed.
        int result = 1;
        XCellRange xCellRange = QI.XCellRange(textTable);
        XCell cell = xCellRange.getCellByPosition(0, 0);
        XText firstCellText = QI.XText(cell);
        String cellText = firstCellText.getString().trim();
        // The marker must open the trimmed text and be closed by "}%". For "%{HEADER_ROWS:2}%" the
        // result is 2. A value that is not an integer throws NumberFormatException.
        if (cellText.startsWith("%{HEADER_ROWS:")) {
            int headerRowsEnd = cellText.indexOf("}%");

            String headerSizeText = cellText.substring("%{HEADER_ROWS:".length(), headerRowsEnd)
                    .trim();
            result = Integer.parseInt(headerSizeText);

            XTextCursor cursor = firstCellText.createTextCursor();
            // This selects from the start of the cell text through the closing "}%" and clears it.
            cursor.goRight((short) (firstCellText.getString().indexOf("}%") + "}%".length()), true);
            cursor.setString("");
        }
        return result;
    }

    /**
     * modification de la logique de renseignement et clonage de tableaux. Pour le moment: On prend tous les index ! 0
     * ... n (à plat) puis on commence à la ligne 0 tant qu'il y a
     * 
     */
    void mixTable2(XTextTable textTable, Collection tableData, TopazDocument topDoc) throws Exception {
        // nLines is the template row count taken before any insertion. It is reused at the end to
        // delete only the template rows.
        XTableRows lines = textTable.getRows();

        int nLines = lines.getCount();

        /*
         * virification du nombre de lignes dans le tableau si moins de une ligne: pas interressant
         */
        if (nLines < 1) {
            return;
        }

        int nHeaderRows;
        try {
            nHeaderRows = manageHeaderInfos(textTable);
        } catch (com.sun.star.lang.IndexOutOfBoundsException e) {
            throw new Exception("Couln't access cell (0,0) in table " + tableData.getName(), e);
        }

        /*
         * si le nombre d'entêtes est plus grand que le nombre de lignes du tableau on arrête.
         */
        if (nHeaderRows >= nLines) {
            return;
        }

        // This runs after manageHeaderInfos because both read cell (0,0), and the header marker
        // has already been cleared by then.
        RemoveInfo toRemove = getNbOfLinesToRemoveAfterArray(textTable);

        /*
         * si nous avons une collection vide et que la case ou fut notre tableau contenait le motif de supression alors
         * il peut y avoir suppression du tableau ainsi que des x ligne suivantes.
         */
        if (tableData.canRemoveArrayFromDocument() && toRemove.remove) {
            int nbOfLines = toRemove.linesToRemove;

            if (nbOfLines > 0) {
                /*
                 * On va d'abord chercher le XTextContent qui suis notre tableau
                 */
                XTextContent afterTableContent = getContentAfter(textTable, topDoc);

                /*
                 * Si l'on a trouvé son content :-)
                 */
                if (afterTableContent != null) {
                    XTextCursor cursor = topDoc.getXTextDoc().getText()
                            .createTextCursorByRange(afterTableContent.getAnchor());
                    if (cursor != null) {
                        XParagraphCursor xParagraphCursor = QI.XParagraphCursor(cursor);
                        /*
                         * On recherche nbOfLines paragraphes vides et on va successivement supprimer les contenus
                         */
                        for (int i = 0; i < nbOfLines; i++) {
                            xParagraphCursor.gotoStartOfParagraph(false);
                            if (xParagraphCursor.isCollapsed()) {
                                /*
                                 * On vérifie si l'on est sur un paragraphe vide, si tel est le cas on va le supprimer.
                                 */
                                if (xParagraphCursor.gotoNextParagraph(true)) {
                                    /*
                                     * On va supprimer le paragraphe en supprimnat le caractère anterieur sinon le
                                     * reliquat de paragraphe reste
                                     */
                                    xParagraphCursor.gotoStartOfParagraph(false);
                                    xParagraphCursor.goLeft((short) 1, true);
                                } else {
                                    /*
                                     * si l'on a pas réussi à se déplacer vers le paragraphe suivant, c'est soit que l'on
                                     * on se trouve sur l'un des deux paragraphes encadrant le tableau, soit que le
                                     * tableau est à la fin du document
                                     */
                                    if (xParagraphCursor.gotoPreviousParagraph(false)) {
                                        /*
                                         * On se trouve sur l'un des deux paragraphe encadrant le tableau.
                                         */
                                        /*
                                         * On avance onstruit la sélection nécessaire à la supression du contenu (qui
                                         * sera supprimé à la fin de cette condition.
                                         */
                                        xParagraphCursor.gotoEndOfParagraph(false);
                                        xParagraphCursor.gotoNextParagraph(true);
                                        xParagraphCursor.gotoEndOfParagraph(true);
                                    } else {
                                        /*
                                         * on se trouve à la fin du document et il n'y a plus de paragraphe en dessous
                                         * nous entamons la supression du contenu de ce document sans supprimer de
                                         * reliquat de paragraphe.
                                         */
                                        xParagraphCursor.gotoStartOfParagraph(false);
                                        xParagraphCursor.gotoEndOfParagraph(true);
                                    }
                                }

                                // This deletes whatever selection the branch above built.
                                // After this deletion the cursor already stands on the next paragraph.
                                xParagraphCursor.setString("");
                            }
                        }
                    }
                }

            }

            /*
             * dans notre cas tableau pas de donnees donc on supprimer les lignes du tableau vu qu'elles sont uniquement
             * reprise de l'ancien code
             */
            textTable.getRows().removeByIndex(0, textTable.getRows().getCount());
        } else {
            /*
             * Instanciation de la structure du tableau et propagation de l'insertion de donnees dans les cellules
             * D'abord initialisation des contenus des cellules
             */
            TableStructure ts = new TableStructure(textTable, nHeaderRows, topDoc);

            /*
             * Creation d'une collection qui contiendra les enregistrements posant problème au niveau de la fusion de
             * cellules.
             */
            List<String> textTableCursorsToMerge = new ArrayList<String>();

            // Level 0 is the top of the data tree. Nested collections get higher levels.
            insertData2(tableData, textTable, ts, 0, textTableCursorsToMerge);

            /*
             * on travaille par la fin
             */
            Collections.reverse(textTableCursorsToMerge);

            // Entries have the form "start:end" with cell names, for example "A3:C3". Entries
            // without a colon, or starting with one, are skipped.
            for (String tmpRange : textTableCursorsToMerge) {
                int ddotIdx = tmpRange.indexOf(':');
                if (ddotIdx > 0) {
                    XTextTableCursor cursor = textTable
                            .createCursorByCellName(tmpRange.substring(0, ddotIdx));
                    cursor.gotoCellByName(tmpRange.substring(ddotIdx + 1), true);
                    cursor.mergeRange();
                }
            }

            /*
             * suppression des lignes en trop on enlève le nombre de lignes d'entête car elles ne sont pas des données
             */
            lines.removeByIndex(nHeaderRows, nLines - nHeaderRows);
        }
    }
}
