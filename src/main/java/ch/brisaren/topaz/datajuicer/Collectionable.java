package ch.brisaren.topaz.datajuicer;

import java.io.Serializable;

/**
 * Markup interface for objects which can be put in a Collection. 
 */
public interface Collectionable extends Serializable
{
}
