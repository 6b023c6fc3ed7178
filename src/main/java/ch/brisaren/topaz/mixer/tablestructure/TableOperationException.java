package ch.brisaren.topaz.mixer.tablestructure;

/**
 * exception lancee lorsqu'une operation sur une table (copie, collage, remplissage d'une ligne) echoue.
 */
public class TableOperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TableOperationException(String aMessage) {
        super(aMessage);
    }
}
