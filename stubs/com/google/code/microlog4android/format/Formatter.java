/*
 * Stand-in for microlog4android's Formatter, which no Maven registry serves: only the type that
 * com.quataza.Formatter hands out.
 */
package com.google.code.microlog4android.format;

public interface Formatter {
}
