package ch.brisaren.topaz.mixer.tablestructure;

import ch.brisaren.topaz.core.TopazDocument;
import ch.brisaren.topaz.mixer.expression.EvaluationContext;

import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * la table est constitue de differentes niveaux. un niveau contient la description d'une ligne ou d'un ensemble de
 * lignes. la description d'une ligne (Line) contient soit les specificateurs d'une ligne en fonction d'un genre de
 * donnees (flavor), soit la description de la ligne par defaut du niveau.
 *
 */
class Level {
    // on remplace le %{...}% :
    private static Pattern levelExprPattern = Pattern.compile("%\\{[0-9]*[\\s,]?[a-zA-Z]*\\}%");
    // on lit le flavor:
    private static Pattern strictFlavorPattern = Pattern.compile("[a-zA-Z]+");
    // on lit le level:
    private static Pattern strictLevelPattern = Pattern.compile("[0-9]+");

    /**
     * supprime le contenu du level dans la cellule. l'expression regulier doit etre type: %{levelint, flavor}% le
     * séparateur est donc le blank
     *
     * @param cellText
     * @see #levelExprPattern
     * @see #strictLevelPattern
     */
    static void delevelise(XText cellText) {
        // Only the first %{...}% match is removed. For example, "%{2,abc}%x" becomes "x".
        String fullCellText = cellText.getString();
        Matcher m = levelExprPattern.matcher(fullCellText);
        if (m.find()) {
            XTextCursor cursor = cellText.createTextCursor();
            cursor.gotoStart(false);
            // Moves without selecting up to the match start, then selects exactly the match
            // length.
            cursor.goRight((short) m.start(), false);
            cursor.goRight((short) (m.end() - m.start()), true);
            cursor.setString("");
        }
    }

    /**
     * retourne le flavor exprime dans la cellule. si la cellule n'en contient pas, retourne null
     *
     * @param aCellContent
     * @return le flavor dans la cellule ou null
     */
    static String readFlavor(String aCellContent) {
        // The flavor is the first run of letters inside the match, e.g. "%{2,abc}%" gives "abc".
        // The result is null when there is no match or no letters.
        String result = null;

        Matcher m = levelExprPattern.matcher(aCellContent);
        if (m.find()) {
            String lvlExpr = m.group();
            // on va liberer le flavor
            Matcher mFlavor = strictFlavorPattern.matcher(lvlExpr);
            if (mFlavor.find()) {
                result = mFlavor.group();
            }

        }
        return result;

    }

    /**
     * lit le niveau exprime dans la cellule. s'il des problemes de mise en forme, la fonction retourne 0.
     *
     * @param aCellContent
     * @return le niveau ou 0 si probleme
     */
    static int readLevel(String aCellContent) {
        // The level is the first run of digits inside the match, e.g. "%{2,abc}%" gives 2. The
        // result is 0 when there is no match, no digits, or the digits do not parse.
        int result = 0;

        Matcher m = levelExprPattern.matcher(aCellContent);
        if (m.find()) {
            String lvlExpr = m.group();
            // on va liberer le niveau
            Matcher mLevelInt = strictLevelPattern.matcher(lvlExpr);
            if (mLevelInt.find()) {
                String value = mLevelInt.group();
                try {
                    result = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    // niveau trop grand: on garde 0
                }
            }
        }
        return result;

    }

    /**
     * The line used when no flavor is given. addLine sets it for a null or blank flavor, and the
     * last such line wins.
     */
    private Line defaultFlavor = null;

    /**
     * Keyed by the flavor exactly as passed to addLine, without trimming. A repeated flavor
     * replaces the earlier line.
     */
    private final Map<String, Line> flavors = new HashMap<String, Line>(); // flavor => ligne

    private int level = 0;

    /**
     * Holds every added line, including those later replaced in flavors or as the default. So
     * countLines can exceed the number of lines that can be reached.
     */
    private final List<Line> theLines = new ArrayList<Line>();

    /**
     * constructeur d'un niveau de table
     *
     * @param wantedLevel
     */
    Level(int wantedLevel) {
        level = wantedLevel;
    }

    /**
     * attache une nouvelle ligne a ce niveau
     *
     * @param aNewLine
     */
    private void add(Line aNewLine) {
        theLines.add(aNewLine);
    }

    /**
     * retourne la bonne Line mise en fonction du donnee en parametre.
     *
     * @param flavor le type de donnees qui sera insere
     * @return la ligne d'insertion
     * @throws EmptyLevelException niveau sans element, impossible de retourner un type de donnees.
     * @throws NoSuchDataFlavorException aucune ligne ne peut accueillir ce type de donnees
     */
    private Line getLineForFlavor(String flavor) throws EmptyLevelException, NoSuchDataFlavorException {
        if (flavors.isEmpty() && (defaultFlavor == null)) {
            throw new EmptyLevelException("Level " + level + " doesn't contain any line definition.");
        }
        // si nous n'avons pas de flavor, et qu'il y a 1 line definie comme dflt
        if ((flavor == null) && (defaultFlavor != null)) {
            return defaultFlavor;
        } else {
            // on recherche la ligne wantedflavor
            Line wantedLine = flavors.get(flavor);

            if (wantedLine == null) {
                throw new NoSuchDataFlavorException(flavor);
            }
            return wantedLine;
        }
    }

    /**
     * ajoute des donnees a la table avec la ligne correspondant au flavor du contexte.
     *
     * @param textTable la table de destination
     * @param ec methodo pour calculer la valeur
     * @throws EmptyLevelException niveau sans ligne definie
     * @throws NoSuchDataFlavorException aucune ligne pour ce flavor
     * @throws TableOperationException erreur lors de l'insertion
     * @see Line#insertData2(XTextTable, int, EvaluationContext, List)
     */
    void insertData2(XTextTable textTable, int destTableLineIndex, EvaluationContext ec,
            List<String> textTableCursorsToMerge) throws EmptyLevelException, NoSuchDataFlavorException,
            TableOperationException {
        // chopote la line requise
        Line l = getLineForFlavor(ec.getFlavor());
        l.insertData2(textTable, destTableLineIndex, ec, textTableCursorsToMerge);
    }

    /**
     * ajoute une ligne à ce niveau.
     *
     * @param cellRange les cellules de la table source
     * @param lineToParse la ligne dans la table d'openoffice
     * @param flavor type de donnees de la ligne, vide ou null pour la ligne par defaut
     * @param motherTable
     * @param topDoc
     */
    public void addLine(XCellRange cellRange, int lineToParse, String flavor, XTextTable motherTable,
            TopazDocument topDoc) {
        Line newLine = new Line(level, motherTable, lineToParse, topDoc);

        // Columns are read until getCellByPosition throws IndexOutOfBoundsException, so the line
        // takes exactly as many cells as the source row has.
        for (int i = 0; true; i++) {
            XCell cell = null;
            try {
                cell = cellRange.getCellByPosition(i, lineToParse);
            } catch (com.sun.star.lang.IndexOutOfBoundsException e) {
                // plus de cellule sur cette ligne
                break;
            }
            // l'objet Cell sait se filtrer tout seul par mise en forme
            newLine.add(cell);
        }

        add(newLine);
        // A null or blank flavor makes this line the default instead of a flavor entry.
        if ((flavor == null) || (flavor.trim().length() == 0)) {
            defaultFlavor = newLine;
        } else {
            // memorise soit les nouveaux flavors ou le dflt
            flavors.put(flavor, newLine);
        }
    }

    public int countLines() {
        return theLines.size();
    }

}
