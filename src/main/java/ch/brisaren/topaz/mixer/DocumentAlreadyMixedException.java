package ch.brisaren.topaz.mixer;

/**
 * A DocumentAlreadyMixedException is thrown when the Mixer encounters a document
 * which has previously been processed.
 */
public class DocumentAlreadyMixedException extends Exception
{
	/**
	 * Carries no message or cause; only the type tells the caller what happened.
	 */
	private static final long serialVersionUID = 1L;
}
