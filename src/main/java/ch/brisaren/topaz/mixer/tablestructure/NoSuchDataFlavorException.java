package ch.brisaren.topaz.mixer.tablestructure;

/**
 * Checked exception; TableStructure.insertData2 rethrows it as a TableOperationException.
 */
public class NoSuchDataFlavorException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchDataFlavorException() {
    }

    public NoSuchDataFlavorException(String aMessage) {
        super(aMessage);
    }
}
