/*
 * Static helpers that template expressions reach by name through Function's reflective lookup.
 * Each one takes and returns strings, and several return marker strings defined by PostProcessor.
 */
package ch.brisaren.topaz.mixer.expression;

import ch.brisaren.topaz.mixer.postprocessor.PostProcessor;

public abstract class STDFunctions {

    /**
     * Input is read as YYYYMMDD: year at 0-4, month at 4-6, day at 6-8. Text shorter than 8
     * characters throws.
     */
    private static String getDay(String YYYYMMDD) {
        return YYYYMMDD.substring(6, 8);
    }

    private static String getMonth(String YYYYMMDD) {
        return YYYYMMDD.substring(4, 6);
    }

    private static String getYear(String YYYYMMDD) {
        return YYYYMMDD.substring(0, 4);
    }

    public static final String docPageCount() {
        return PostProcessor.DOC_PAGE_COUNT;
    }

    public static final String docPageCountPlus(String aNbrToAdd) {
        // Appends the argument text as given: "2" gives "%##DOCPAGECOUNT2##%".
        return "%##DOCPAGECOUNT" + aNbrToAdd + "##%";
    }

    /**
     * @param aStr
     *            la chaine contenant l'information de la date
     * @return la date formatée dd.mm.aaaa
     */
    public static final String formatDateDDMMYYYY(String aStr) {
        // Reorders an eight-character YYYYMMDD string into DD.MM.YYYY; any characters beyond the
        // eighth are ignored.
        return getDay(aStr) + "." + getMonth(aStr) + "." + getYear(aStr);
    }

    public static final String pushToEnd() {
        return PostProcessor.PUSH_TO_END;
    }

    public static final String remLineWhenBlank(String aStr) {
        // Null, empty or whitespace-only input becomes the EMPTY_LINE marker; any other input is
        // returned untrimmed.
        if ((aStr != null) && (aStr.trim().length() > 0)) {
            return aStr;
        } else {
            return PostProcessor.EMPTY_LINE;
        }
    }

    public static final String remLineWhenBlank(String aStr, String length) {
        if ((aStr != null) && (aStr.trim().length() > 0)) {
            return aStr;
        } else {
            // Uses the same blank test, but the marker comes from getEmptyLineWithLength, with the
            // length text passed through unchanged.
            return PostProcessor.getEmptyLineWithLength(length);
        }
    }

}
