package ch.brisaren.topaz.datajuicer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A Collection is a list of Collectionable which themselves can be Collection or DataList.<br>
 * A Collection has a name, which, in the templating system, will be associated
 * with a table.<br> 
 */
public final class Collection implements Collectionable, Iterable<Collectionable>
{
	private static final long serialVersionUID = 1L;
	/**
	 * Elements keep insertion order; the XML writer emits them in that order.
	 */
	private final List<Collectionable> elements;
	private final String name;
	
	public Collection(String newName)
	{
		name = newName;
		elements = new ArrayList<Collectionable>();
	}
	
	public void add(Collectionable newElement)
	{
		elements.add(newElement);
	}
	
	/**
	 * True only while nothing has been added; any element, even an empty DataList, makes it false.
	 */
	public boolean canRemoveArrayFromDocument()
	{
		return elements.isEmpty();
	}
	
	public String getName()
	{
		return name;
	}
	
	public Iterator<Collectionable> iterator() 
	{
		return elements.iterator();
	}
}
