/*
 * Stand-in for microlog4android's SimpleFormatter, which no Maven registry serves: keeps the
 * delimiter that com.quataza.Formatter.SimpleFormatter sets.
 */
package com.google.code.microlog4android.format;

public class SimpleFormatter implements Formatter {

	private String delimiter = " ";

	public SimpleFormatter() {
	}

	public void setDelimeter(String delimiter) {
		this.delimiter = delimiter;
	}
}
