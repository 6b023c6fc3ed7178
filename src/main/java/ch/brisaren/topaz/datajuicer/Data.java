package ch.brisaren.topaz.datajuicer;

import java.io.Serializable;

/**
 * A Tuple (key, value) representing a piece of data.
 */
public class Data implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final String key, value;
	
	public Data(String theKey, String theValue)
	{
		key = theKey;
		// Windows line breaks become plain "\n". The value must not be null; the key may be.
		value = theValue.replaceAll("\r\n", "\n");
	}
	public String getKey()
	{
		return key;
	}
	public String getValue()
	{
		return value;
	}

}
