package ch.brisaren.topaz.datajuicer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a data structure describing a whole document. It contains a list
 * of 'collections', which can all be passed as arguments to tables in the
 * document. It also contains a data 'bag' (a map essentially) mapping key
 * values strings.
 */
public final class DocumentData implements Serializable
{
	private static final long serialVersionUID = 2L;
	private final List<Collection> collections;
	private final Map<String, List<Collection>> collMap;
	private final Map<String, String> databag = new HashMap<String, String>();
	
	public DocumentData()
	{
		collections = new ArrayList<Collection>();
		collMap = new HashMap<String, List<Collection>>();
	}
	
	/**
	 * Each collection is recorded twice: in the ordered list and grouped by name. Several
	 * collections may share a name; the mixer fills one copy of the same table per collection.
	 */
	public void add(Collection collection)
	{
		if (collection == null) {
			throw new NullPointerException("cannot add a null collection");
		}
		String name = collection.getName();
		if (name == null) {
			throw new NullPointerException("cannot add a collection whose name is null");
		}
		// Names made only of whitespace are rejected as well as empty ones.
		if (name.trim().length() == 0) {
			throw new IllegalArgumentException(String.format("cannot add a collection whose name is [%s], with a length of 0.", name));
		}
		collections.add(collection);
		List<Collection> tablesWithThatName = collMap.get(name);
		if (tablesWithThatName == null) {
			tablesWithThatName = new ArrayList<Collection>();
			collMap.put(name, tablesWithThatName);
		}
		tablesWithThatName.add(collection);
	}
	
	/**
	 * Unlike Data, a null value is accepted and stored as null.
	 */
	public void addData(String key, String value) {
		String daValue = (value == null ? value : value.replaceAll("\r\n", "\n"));
		databag.put(key, daValue);
	}
	/**
	 * Returns the live map, so changes made by callers change this object.
	 */
	public Map<String, List<Collection>> getCollections() {
		return collMap;
	}
	
	@Deprecated
	public List<Collection> getCollectionsList() {
		return collections;
	}
	
	public Map<String, String> getDatabag() {
		return databag;
	}
}
