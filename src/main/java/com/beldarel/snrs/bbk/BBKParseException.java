/*
 * Checked error for a data file whose GUID or chapter check fails.
 */
package com.beldarel.snrs.bbk;

public class BBKParseException extends Exception
{
	
	private static final long serialVersionUID = -3939467267963058525L;

	public BBKParseException(String msg)
	{
		super(msg);
	}
}
