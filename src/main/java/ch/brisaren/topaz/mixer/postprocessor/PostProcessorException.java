package ch.brisaren.topaz.mixer.postprocessor;

/**
 * exception papierise propre a la fusion et au package postprocesseur.
 */
public class PostProcessorException extends Exception {

    /**
     * Constructors are package-private, so only this package's processors create this exception.
     */
    PostProcessorException() {
    }

    PostProcessorException(String message) {
        super(message);
    }

    PostProcessorException(String message, Throwable cause) {
        super(message, cause);
    }

    PostProcessorException(Throwable cause) {
        super(cause);
    }

}
