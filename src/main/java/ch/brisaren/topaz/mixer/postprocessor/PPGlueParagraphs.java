package ch.brisaren.topaz.mixer.postprocessor;

import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.core.TopazDocument;

import com.sun.star.beans.XPropertySet;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.XInterface;
import com.sun.star.util.XSearchDescriptor;
import com.sun.star.util.XSearchable;

/**
 * cette classe traite les mot cles GLUEPARAS de doc openoffice. elle indique que les paragraphes de sa cellule
 * doivent ne jamais pouvoir se voir couper en deux. elle supprime le MOT cote utilisateur documents openoffice
 *
 */
final class PPGlueParagraphs {

    /**
     * prend le curseur donne et tire son paragraphe de facon a ce qu'il disparaisse.
     *
     * @param paraCursor
     */
    private static void removeParagraphe(XParagraphCursor paraCursor) {
        // Only an empty paragraph is touched; a paragraph that still holds text stays as it is.
        paraCursor.gotoStartOfParagraph(false);
        paraCursor.gotoEndOfParagraph(true);
        if (paraCursor.isCollapsed()) {
            // On va charcher un caractere direct pour voir si c'est
            // un \n => ligne vide
            paraCursor.goLeft((short) 1, true);
            // Deleting the line break to the left of the empty paragraph makes it disappear.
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
     * For every GLUEPARAS keyword, the keyword's text and paragraph are removed and
     * ParaKeepTogether is set on the paragraph at the cursor, so it is not split across pages.
     */
    static void process(TopazDocument aDoc) throws PostProcessorException {
        XSearchable xSearchable = QI.XSearchable(aDoc.getXTextDoc());

        XSearchDescriptor xSearchDesc = xSearchable.createSearchDescriptor();
        xSearchDesc.setSearchString(PostProcessor.GLUE_PARAGRAPHS);
        // on arrete l'utilisation des expressions regulieres
        try {
            // A plain text search, since the keyword is a fixed string with literal '%' and '#'
            // characters.
            xSearchDesc.setPropertyValue("SearchRegularExpression", Boolean.FALSE);
        } catch (Exception e) {
            // Unlike the regex-based processors, a failure here aborts the whole post-processing.
            throw new PostProcessorException("GlueParagraphs: something went wrong while setting "
                    + "SearchRegularExpression to false", e);
        }

        XInterface found = (XInterface) xSearchable.findFirst(xSearchDesc);
        while (found != null) {
            XTextRange txtRange = QI.XTextRange(found);
            // nous prenons les paragraphes de ce MOT cle
            XParagraphCursor paraCursor = QI.XParagraphCursor(found);
            // nous supprimons son contenu
            paraCursor.setString("");
            // nous supprimons le paragraphe
            removeParagraphe(paraCursor);

            // nous mettons notre condition a vrai
            XPropertySet paraProps = QI.XPropertySet(paraCursor);
            try {
                paraProps.setPropertyValue("ParaKeepTogether", Boolean.TRUE);
            } catch (Exception e) {
                throw new PostProcessorException("GlueParagraphs: cannot set ParaKeepTogether to true.", e);
            }

            // The next search starts after the end of the handled range, so positions already
            // processed are not scanned again.
            found = (XInterface) xSearchable.findNext(txtRange.getEnd(), xSearchDesc);
        }
    }

    /**
     * constructeur prive: ne doit pas etre instancie
     */
    private PPGlueParagraphs() {
    }

}
