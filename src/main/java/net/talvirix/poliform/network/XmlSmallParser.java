/*
 * Returns the url attribute of the first element named data, in any letter case, from an XML
 * stream read as UTF-8.
 */
package net.talvirix.poliform.network;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the content index, whose one element names the data file to download:
 * {@code <data url="http://host/path/data.zip"/>}.
 */
public class XmlSmallParser {

	public String getZipUrl(InputStream is) throws IOException, XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(is, "UTF-8");
		// The first matching start tag wins; a data element with no url attribute gives null.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("data"))
				return parser.getAttributeValue(null, "url");
		}
		// Reached only when the document ends without a data element.
		throw new XmlPullParserException("No data element in the content index");
	}
}
