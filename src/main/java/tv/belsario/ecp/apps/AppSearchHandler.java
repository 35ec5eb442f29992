package tv.belsario.ecp.apps;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

/**
 * A handler that searches for the app list returned
 * http://<ip:port>/query/apps
 * to check if the app is available.
 * Parsing stops with a SAXParserSuccessInterruptionException once the app is found.
 */
public class AppSearchHandler extends DefaultHandler {

	/**
	 * Log tag built from the fully qualified class name.
	 */
	public static String TAG = AppSearchHandler.class.getName();
	
	/**
	 * Stays false unless a matching app element is seen; read by the caller only after parsing
	 * ends.
	 */
	Boolean found = false;
	String appId;
	
	public AppSearchHandler (String appId) {
		this.appId = appId;
	}
	
	@Override
	public void startElement (String uri, String localName, String name,
	         Attributes attributes) throws SAXException {
		// Only <app> elements are examined, with a case-insensitive tag name match.
		if (localName.equalsIgnoreCase("app")) {
			String id = attributes.getValue("id");
			// An app element with no id attribute gives null here, which never matches.
			if (this.appId.equalsIgnoreCase(id)) {
				Logger.d(TAG,  "Found app with id " + this.appId);
				// Set before the throw so the caller sees true when parsing is cut short.
				found = true;
				// Stops parsing at the first match; the exception type signals success, not an
				// error.
				throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
			}
		}			
	}
	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException {
	}

	@Override
	public void characters (char[] ch, int start, int length) throws SAXException {
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startDocument() throws SAXException {
	}
}
