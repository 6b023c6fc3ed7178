package ch.brisaren.topaz.mixer.postprocessor;

import ch.brisaren.topaz.core.TopazDocument;

/**
 * cette classe propose des methodes permettant de traiter les mot cles restants une fois la fusion achevee. cette
 * classe contient le prefix de tous les MOTS.
 *
 *
 */
public final class PostProcessor {
    private static final String A_GLUE_PARAGRAPHS = "GLUEPARAS";

    private static final String A_PUSH_TO_END = "PUSHTOEND";

    protected static final String A_EMPTY_LINE_ALONE = "EMPTYLINE";

    public final static String A_DOC_PAGE_COUNT_ALONE = "DOCPAGECOUNT";

    /**
     * Every keyword is wrapped in these markers. The processors compute digit offsets from their
     * lengths (3 each), so changing them shifts every parsed count.
     */
    public final static String A_PREFIX = "%##";
    public final static String A_SUFFIX = "##%";

    public final static String DOC_PAGE_COUNT = A_PREFIX + A_DOC_PAGE_COUNT_ALONE + A_SUFFIX;

    public final static String EMPTY_LINE = A_PREFIX + A_EMPTY_LINE_ALONE + A_SUFFIX;
    public final static String GLUE_PARAGRAPHS = A_PREFIX + A_GLUE_PARAGRAPHS + A_SUFFIX;

    public final static String PUSH_TO_END = A_PREFIX + A_PUSH_TO_END + A_SUFFIX;

    /**
     * For example, "5" gives "%##EMPTYLINE5##%". The argument is trimmed, so it must not be null.
     */
    public static String getEmptyLineWithLength(String length) {
        return A_PREFIX + A_EMPTY_LINE_ALONE + length.trim() + A_SUFFIX;
    }

    /**
     * effectue l'operation de postprocesseur sur ce document.
     *
     * @param aDoc
     * @throws PostProcessorException s'il y a des problemes papierise
     */
    public static void process(TopazDocument aDoc) throws PostProcessorException {
        // Order matters. PUSHTOEND measures page changes after empty lines and glued paragraphs
        // have been handled, and DOCPAGECOUNT runs last so it sees the final page count.
        PPEmptyLine.process(aDoc);

        PPGlueParagraphs.process(aDoc);

        PPPushToEnd.process(aDoc);

        PPDocPageCount.process(aDoc);
    }

    /**
     * constructeur prive: ne doit pas etre instancie
     */
    private PostProcessor() {
    }

}
