package com.quataza.Formatter;

import com.google.code.microlog4android.format.Formatter;

import org.simpleframework.xml.Root;

/**
 * Interface for the Formatter. 
 * Put the init of the formatter in the InitFormatter method.
 * and expose the formatter for the logging system in the GetLog4Formatter
 */
@Root(name="Formatter")
public interface IFormatter {

	/**
	 * Must be called before GetLog4Formatter, which otherwise returns nothing usable.
	 */
	public void InitFormatter();
	
	public Formatter GetLog4Formatter();

}
