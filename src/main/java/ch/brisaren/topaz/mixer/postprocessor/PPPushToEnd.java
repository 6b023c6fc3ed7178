package ch.brisaren.topaz.mixer.postprocessor;

import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.core.TopazDocument;

import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.XInterface;
import com.sun.star.util.XSearchDescriptor;
import com.sun.star.util.XSearchable;

/**
 * cette classe traite les mot cles PUSHTOEND de doc openoffice. elle pousse son contenu au debut de la page suivante
 * en inserant des retours a la ligne. elle supprime le MOT cote utilisateur documents openoffice
 *
 */
final class PPPushToEnd {

    /**
     * prend le curseur donne et tire son paragraphe de facon a ce qu'il disparaisse.
     *
     * @param paraCursor
     */
    private static void removeParagraphe(XParagraphCursor paraCursor) {
        // Only an empty paragraph is touched; a paragraph that still holds text is left as it is.
        paraCursor.gotoStartOfParagraph(false);
        paraCursor.gotoEndOfParagraph(true);
        if (paraCursor.isCollapsed()) {
            // On va charcher un caractere direct pour voir si c'est
            // un \n => ligne vide
            paraCursor.goLeft((short) 1, true);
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

    /**
     * For each PUSHTOEND keyword, line breaks are added one at a time until the document page
     * count changes. One break fewer is then written back in place of the keyword.
     */
    static void process(TopazDocument aDoc) throws PostProcessorException {
        XSearchable xSearchable = QI.XSearchable(aDoc.getXTextDoc());
        XSearchDescriptor xSearchDesc = xSearchable.createSearchDescriptor();
        xSearchDesc.setSearchString(PostProcessor.PUSH_TO_END);
        // on arrete l'utilisation des expressions regulieres
        try {
            xSearchDesc.setPropertyValue("SearchRegularExpression", Boolean.FALSE);
        } catch (Exception e) {
            throw new PostProcessorException("PushToEnd: something went wrong while setting "
                    + "SearchRegularExpression to false", e);
        }

        XInterface found = (XInterface) xSearchable.findFirst(xSearchDesc);
        while (found != null) {
            XTextRange txtRange = QI.XTextRange(found);

            // Gains one break per pass of the loop; after n passes it holds n breaks, and n - 1
            // are written at the end.
            StringBuffer allCarriageRets = new StringBuffer();

            // nous prenons les paragraphes de ce MOT cle
            XParagraphCursor paraCursor = QI.XParagraphCursor(found);

            // nous supprimons le contenu du texte du mot cle
            paraCursor.setString("");

            // nous chopons le paragraphe pour le supprimer totalement
            removeParagraphe(paraCursor);

            // Taken right before the loop, so the loop always runs at least once and the buffer is
            // never empty when the first break is dropped.
            int totalPageCount = aDoc.getDocPageCount();
            // nous revenons a l'ancien curseur (en cas de multi paragraphe)
            paraCursor.collapseToStart();

            // tant que nous resterions sur la meme page
            while (aDoc.getDocPageCount() == totalPageCount) {
                // nous ajoutons un CR a la chaine
                allCarriageRets.append('\n');
                // et nous demandons a ce que notre curseur se remplisse du nombre de CR
                paraCursor.setString(allCarriageRets.toString());
            }

            // a peine sortis, nous avons fait 1 CR de trop
            allCarriageRets.deleteCharAt(0);

            // maintenant que ce MOT est une page plus loin, nous lui ajoutons autant
            // de CR qu'il lui manque a la page precedente pour couri au debut de la suivante :-)
            txtRange.setString(allCarriageRets.toString());

            // The search resumes after the written breaks.
            found = (XInterface) xSearchable.findNext(txtRange.getEnd(), xSearchDesc);
        }
    }

    /**
     * constructeur prive: ne doit pas etre instancie
     */
    private PPPushToEnd() {
    }
}
