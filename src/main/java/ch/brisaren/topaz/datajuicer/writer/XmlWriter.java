/*
 * Serializes a DocumentData into one XML string. asXml writes the databag first and then every
 * collection, recursing through nested collections down to each DataList's key/value entries. All
 * helpers append to the same StringWriter, so element order in the output follows call order
 * exactly.
 */
package ch.brisaren.topaz.datajuicer.writer;

import ch.brisaren.topaz.datajuicer.Collection;
import ch.brisaren.topaz.datajuicer.Collectionable;
import ch.brisaren.topaz.datajuicer.Data;
import ch.brisaren.topaz.datajuicer.DataList;
import ch.brisaren.topaz.datajuicer.DocumentData;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

public final class XmlWriter
{
	private static void writeCollection(Collection coll, StringWriter result)
	{
		result.write("<collection name=\"" + coll.getName() + "\">");
		for (Collectionable singleColl : coll) {
			// Any element that is not a DataList is cast to Collection; any other Collectionable
			// implementation would fail with ClassCastException.
			if (singleColl instanceof DataList) {
				writeDataList((DataList) singleColl, result);
			} else {
				writeCollection((Collection) singleColl, result);
			}
		}
		
		result.write("</collection>");
	}
	
	private static void writeCollections(List<Collection> collections, StringWriter result)
	{
		result.write("<collections>");
		for (Collection coll : collections) {
			writeCollection(coll, result);
		}
		result.write("</collections>");
		
	}
		
	private static void writeData(Data data, StringWriter writer)
	{
		writer.write("<data>");
		
		writer.write("<key>");
		writer.write(data.getKey());
		writer.write("</key>");
		
		writer.write("<value>");
		writer.write(data.getValue());
		writer.write("</value>");
		
		writer.write("</data>");
	}
	
	private static void writeDatabag(Map<String, String> datas, StringWriter result) 
	{
		result.write("<databag>");
		for (Map.Entry<String, String> entry : datas.entrySet()) {
			result.write("<data><key>" + entry.getKey() + "</key><value>" + entry.getValue() + "</value></data>");
		}
		result.write("</databag>");
	}
	
	private static void writeDataList(DataList line, StringWriter result)
	{
		result.write("<dataList");
		
		String flavor = line.getFlavor();
		// With a null flavor the attribute is left out entirely, giving a bare dataList start tag.
		if (flavor != null) {
			result.write(" flavor=\"" + flavor + "\"");
		}
		
		result.write(">");
		for (Data data : line) {
			writeData(data, result);
		}
		result.write("</dataList>");
	}
	
	public static String asXml(DocumentData aDocData)
	{
		StringWriter result = new StringWriter();
		
		result.write("<?xml version=\"1.0\"?>");
		result.write("<documentData>");
		
		Map<String, String> datas = aDocData.getDatabag();
		writeDatabag(datas, result);
		
		// Uses the flat list, not the name map, so collections come out in the order they were
		// added, including several that share one name.
		writeCollections(aDocData.getCollectionsList(), result);
		
		result.write("</documentData>");
		return result.toString();
	}
	
	private XmlWriter()
	{
		// prevent instanciation
	}
}
