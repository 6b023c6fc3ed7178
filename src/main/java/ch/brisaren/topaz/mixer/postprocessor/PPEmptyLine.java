package ch.brisaren.topaz.mixer.postprocessor;

import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.core.TopazDocument;

import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.XInterface;
import com.sun.star.util.XSearchDescriptor;
import com.sun.star.util.XSearchable;

/**
 * cette classe traite les mot cles EMPTYLINE de doc openoffice. elle supprime le paragraphe de chaque occurence ainsi
 * que le nombre de paragraphes indique dans le MOT cle
 */
class PPEmptyLine {

    /**
     * The search restarts with findFirst each time because the handled keyword is emptied, so it
     * cannot be found again.
     */
    static void process(TopazDocument aDoc) {
        XSearchable xSearchable = QI.XSearchable(aDoc.getXTextDoc());
        XSearchDescriptor xSearchDesc = xSearchable.createSearchDescriptor();
        // After EMPTYLINE the pattern also accepts a count, which may be negative, e.g.
        // "%##EMPTYLINE-2##%".
        xSearchDesc.setSearchString(PostProcessor.A_PREFIX + "EMPTYLINE[-[:digit:]*]*" + PostProcessor.A_SUFFIX);

        // nous utilisons des expressions regulieres
        try {
            xSearchDesc.setPropertyValue("SearchRegularExpression", new Boolean(true));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // pour chaque occurence (chaque MOT traite est vide, on repart donc du debut)
        for (XInterface found = (XInterface) xSearchable.findFirst(xSearchDesc); found != null; found = (XInterface) xSearchable
                .findFirst(xSearchDesc)) {

            XTextRange txtRange = QI.XTextRange(found);

            // nous vidons le contenu du MOT
            String txtContent = txtRange.getString();
            // The text is read before it is cleared because the count is parsed from it
            // afterwards.
            txtRange.setString("");

            // nous supprimons le paragraphe du MOT
            XParagraphCursor paraCursor = QI.XParagraphCursor(found);
            removeParagraphe(paraCursor);

            // si le MOT contient un nombre
            if ((txtContent != null) && (!txtContent.matches(PostProcessor.A_PREFIX
                    + PostProcessor.A_EMPTY_LINE_ALONE + PostProcessor.A_SUFFIX))) {
                // on recherche les chiffre=le nombre de ligne
                String nbLinesStr = txtContent.substring((PostProcessor.A_PREFIX + PostProcessor.A_EMPTY_LINE_ALONE)
                        .length(), txtContent.length()
                        - PostProcessor.A_SUFFIX.length());
                // on regarde s'il contient un - (le seul cas possible est en debut)
                boolean positif = nbLinesStr.indexOf("-") < 0;
                // si oui on enleve le premier caractere
                int nbLines = Integer.parseInt(positif ? nbLinesStr : nbLinesStr.substring(1));

                // A positive count steps to the next paragraph before each removal. A negative
                // count repeats the removal where the cursor stands. Either way, "2" or "-2"
                // removes two more paragraphs.
                for (int i = 0; i < nbLines; i++) {
                    // nous passons au paragraphe suivant si le nombre est positif
                    if (positif) {
                        paraCursor.gotoNextParagraph(false);
                    }

                    // nous supprimons le paragraphe
                    removeParagraphe(paraCursor);
                }
            }
        }
    }

    /**
     * prend le curseur donne et tire son paragraphe de facon a ce qu'il disparaisse.
     *
     * @param paraCursor
     */
    private static void removeParagraphe(XParagraphCursor paraCursor) {
        // Selects the whole paragraph. Only a collapsed selection, meaning an empty paragraph,
        // leads to any deletion; a paragraph holding text is left as it is.
        paraCursor.gotoStartOfParagraph(false);
        paraCursor.gotoEndOfParagraph(true);
        if (paraCursor.isCollapsed()) {
            // On va charcher un caractere direct pour voir si c'est
            // un \n => ligne vide
            paraCursor.goLeft((short) 1, true);
            // When the single character to the left is a line break, clearing it removes the empty
            // line.
            if ("\r\n".equals(paraCursor.getString())) {
                paraCursor.setString("");
            } else if ("\n".equals(paraCursor.getString())) {
                paraCursor.setString("");
            } else {
                // la, c'est chaud :-) -> il faut aller plus loin
                if (paraCursor.gotoNextParagraph(true) && paraCursor.gotoNextParagraph(true)) {
                    paraCursor.gotoStartOfParagraph(false);
                    paraCursor.gotoEndOfParagraph(true);
                    // nous devons reculer de 1 // on va charcher un caracter direct et
                    // l'avalon
                    paraCursor.goLeft((short) 1, true);
                    if ("\r\n".equals(paraCursor.getString())) {
                        paraCursor.setString("");
                    } else if ("\n".equals(paraCursor.getString())) {
                        paraCursor.setString("");
                    }
                }
            }
        }
    }
}
