/*
 * Checked exception declared by TMXProcessor.processTranslationUnit, with an optional detail
 * message.
 */
package com.sun.transtech.alignment_import;

public class TMXSegmentProcessorException extends Exception {

	public TMXSegmentProcessorException() 
	{
	}

	public TMXSegmentProcessorException(String message) 
	{
		super(message);
	}

}
