/*
 * Checked exception with an optional message; the no-argument constructor leaves the message null.
 */
package com.sun.transtech.alignment_import;

public class TMXParserSetupException extends Exception {

	public TMXParserSetupException()
	{
	}

	public TMXParserSetupException(String message)
	{
		super(message);
	}

}
