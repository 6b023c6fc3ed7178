/*
 * Holds an ordered list of key/value Data entries, tagged with an optional flavor. addData appends
 * entries, and iteration returns them in the order they were added.
 */
package ch.brisaren.topaz.datajuicer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an ordered list of Data (key,value) tuples.
 */
public final class DataList implements Collectionable, Iterable<Data>
{
	private static final long serialVersionUID = 1L;
	private final List<Data> data;
	private final String flavor;
	
	public DataList(String aFlavor)
	{
		flavor = aFlavor;
		data = new ArrayList<Data>();
	}
	
	/**
	 * Each pair is wrapped in a new Data, which turns CRLF in the value into LF; a null value
	 * throws there.
	 */
	public void addData(String key, String value)
	{
		data.add(new Data(key, value));
	}
	
	public String getFlavor()
	{
		return flavor;
	}
	
	public Iterator<Data> iterator() 
	{
		return data.iterator();
	}
}
