/*
 * Converts objects to and from XML with one shared Simple Persister, and cuts a named element out
 * of a larger XML string. Read and write failures are printed and swallowed, so the readers return
 * null and toXml just returns without writing.
 */
package com.quataza.common.Parser;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * A class to read XML Config File using Simple Framework
 */
public class QuataZaXmlParser {
	private static final Serializer serializer = new Persister(); 
	
	/*
	toXml - Generate XML from data class.
	*/
    public static void toXml(Object obj,File file)
    {
    	try {
    		serializer.write(obj, file);
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /*
	fromXml - Create data class from XML.
	*/	
	public static Object fromXml(Class type,File file)
	{
		Object retObj = null;
		
    	try {
    		// The caller must cast the result to the requested type; null here means the read
    		// failed.
    		retObj = serializer.read(type, file);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return retObj;
	}
    
    public static Object fromXml(Class type, String XmlString)
    {
    	Object retObj = null;
    	
    	try {
    		retObj = serializer.read(type, XmlString);
    	} catch (Exception e) {
    		e.printStackTrace();
        }
    	
    	return retObj;
	}

	public static String Separate(String XMLData, String Separate)
	{
		// Greedy .* with DOTALL spans newlines and runs to the last closing tag, so for
		// "<a>1</a><a>2</a>" with Separate "a" the whole string is returned, not just the first
		// element.
		Pattern XmlPattern = Pattern.compile("(<"+Separate+">.*</"+Separate+">)", Pattern.DOTALL); 
		Matcher m = XmlPattern.matcher(XMLData);
		
		if(m.find())
		{
			return m.group(1);
		}
		// No matching element yields null.
		return null;

	}
}
