package ch.brisaren.topaz.mixer.postprocessor;

import ch.brisaren.topaz.core.QI;
import ch.brisaren.topaz.core.TopazDocument;

import com.sun.star.text.XTextRange;
import com.sun.star.uno.XInterface;
import com.sun.star.util.XSearchDescriptor;
import com.sun.star.util.XSearchable;

/**
 * Replaces each DOCPAGECOUNT keyword with the document page count, plus the number written after
 * the keyword if there is one.
 */
class PPDocPageCount {

    static void process(TopazDocument aDoc) {
        XSearchable xSearchable = QI.XSearchable(aDoc.getXTextDoc());
        XSearchDescriptor xSearchDesc = xSearchable.createSearchDescriptor();
        xSearchDesc.setSearchString(PostProcessor.A_PREFIX + "DOCPAGECOUNT[:digit:]*" + PostProcessor.A_SUFFIX);

        // nous utilisons des expressions regulieres
        try {
            xSearchDesc.setPropertyValue("SearchRegularExpression", new Boolean(true));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // pour chaque occurence
        for (XInterface found = (XInterface) xSearchable.findFirst(xSearchDesc); found != null; found = (XInterface) xSearchable
                .findNext(QI.XTextRange(found).getEnd(), xSearchDesc)) {

            XTextRange txtRange = QI.XTextRange(found);

            // on recherche les chiffres du MOT cle
            int digitStart = (PostProcessor.A_PREFIX + PostProcessor.A_DOC_PAGE_COUNT_ALONE).length();
            // The suffix is cut off. For "%##DOCPAGECOUNT3##%", digitStart is 15 and digitStop is
            // 16, which gives "3", so the result is the page count + 3.
            int digitStop = txtRange.getString().length() - PostProcessor.A_SUFFIX.length();
            // nombre de pages du document, augmente du nombre trouve dans le mot cle
            int result = aDoc.getDocPageCount();
            try {
                // With no digits the substring is empty and parseInt throws, so only the page
                // count is written.
                int number2Add = Integer.parseInt(txtRange.getString().substring(digitStart, digitStop));
                result += number2Add;
            } catch (NumberFormatException e) {
                // rien a ajouter
            }

            // on remplace le MOT par le nombre de pages
            txtRange.setString(result + "");
        }

    }

}
