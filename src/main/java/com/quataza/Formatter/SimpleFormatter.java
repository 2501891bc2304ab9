/*
 * Adapts the microlog4android SimpleFormatter to the IFormatter contract, keeping a delimiter that
 * Simple XML can fill from an element. InitFormatter must run before GetLog4Formatter, which
 * otherwise returns null.
 */
package com.quataza.Formatter;

import com.google.code.microlog4android.format.Formatter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Wrapper of microlog4android.format.SimpleFormatter
 */
@Root
public class SimpleFormatter implements IFormatter {
	
	// wrapped formatter
	com.google.code.microlog4android.format.SimpleFormatter formatter;
	
	// params
	@Element
	String Delimiter;
	
	// default constructor
	public SimpleFormatter() {
		
	}
	
	// Correct constructor
	public SimpleFormatter(String delimiter) 
	{
		this.Delimiter = delimiter;
	}

	@Override
    public void InitFormatter() {
		// Builds a new wrapped formatter on each call, so it uses whatever Delimiter holds at that
		// moment.
		formatter = new com.google.code.microlog4android.format.SimpleFormatter();
		formatter.setDelimeter(Delimiter);
	}



	@Override
	public Formatter GetLog4Formatter() {
		return formatter;
	}

}
