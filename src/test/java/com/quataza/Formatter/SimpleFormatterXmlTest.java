/*
 * Checks a SimpleFormatter's round trip through QuataZaXmlParser. The same XML is read back from a
 * file and from a string, the delimiter must survive, and the log formatter must appear only after
 * InitFormatter. It also checks that Separate returns a substring or null, and that fromXml gives
 * null on an unreadable document.
 */
package com.quataza.Formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quataza.common.Parser.QuataZaXmlParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleFormatterXmlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void formatterConfigSurvivesXmlAndBuildsItsFormatter() throws Exception {
		File file = tmp.newFile("formatter.xml");
		QuataZaXmlParser.toXml(new SimpleFormatter(";"), file);

		// The File and String overloads of fromXml read the same bytes, so both results must carry
		// the ";" delimiter.
		SimpleFormatter fromFile = (SimpleFormatter) QuataZaXmlParser.fromXml(SimpleFormatter.class, file);
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		SimpleFormatter fromString = (SimpleFormatter) QuataZaXmlParser.fromXml(SimpleFormatter.class, xml);

		assertEquals(";", fromFile.Delimiter);
		assertEquals(";", fromString.Delimiter);
		// Reading the XML restores only the delimiter; the microlog4android formatter exists only
		// after InitFormatter has been called.
		assertNull(fromFile.GetLog4Formatter());
		fromFile.InitFormatter();
		assertTrue(fromFile.GetLog4Formatter() instanceof com.google.code.microlog4android.format.SimpleFormatter);
	}

	@Test
	public void separateCutsTheOuterTagPairOrGivesNull() {
		String data = "head<Config><a>1</a></Config><Config>2</Config>tail";
		// The result runs from the first opening tag to the last closing tag, so "head" and "tail"
		// are dropped and both Config pairs are kept.
		assertEquals("<Config><a>1</a></Config><Config>2</Config>", QuataZaXmlParser.Separate(data, "Config"));
		assertNull(QuataZaXmlParser.Separate(data, "Other"));
	}

	@Test
	public void unreadableXmlGivesNull() {
		assertNull(QuataZaXmlParser.fromXml(SimpleFormatter.class, "<SimpleFormatter>"));
		// An unclosed root gives null, while a root whose name starts with a lower-case letter is
		// still read.
		assertNotNull(QuataZaXmlParser.fromXml(SimpleFormatter.class, "<simpleFormatter><Delimiter>|</Delimiter></simpleFormatter>"));
	}
}
