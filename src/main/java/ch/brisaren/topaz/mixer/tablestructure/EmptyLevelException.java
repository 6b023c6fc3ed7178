package ch.brisaren.topaz.mixer.tablestructure;

/**
 * exception lancee lorsque la recherche d'un niveau est demande mais n'est pas possible.
 *
 *
 */
public class EmptyLevelException extends Exception {

    /**
     * Thrown by Level when it has neither a default line nor any line for a flavor.
     */
    private static final long serialVersionUID = 1L;

    public EmptyLevelException() {
        super();
    }

    public EmptyLevelException(String aMessage) {
        super(aMessage);
    }

}
