package ch.brisaren.topaz.mixer;

/**
 * A DocumentWriteException is thrown when Topaz fails to write the merged document
 * to the output directory.
 */
public class DocumentWriteException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keeps the underlying failure as the cause so its stack trace is not lost.
	 */
	public DocumentWriteException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
