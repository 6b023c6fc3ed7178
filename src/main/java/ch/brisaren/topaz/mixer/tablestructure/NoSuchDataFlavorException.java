package ch.brisaren.topaz.mixer.tablestructure;

/**
 * Checked exception; TableStructure.insertData2 catches and logs it instead of propagating it.
 */
public class NoSuchDataFlavorException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchDataFlavorException() {
    }

    public NoSuchDataFlavorException(String aMessage) {
        super(aMessage);
    }
}
