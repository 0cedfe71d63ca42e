/*
 * Collects the garnish XML into plain maps while parsing; GarnishItemXMLCreator reads the
 * package-level fields after parse returns, so one instance serves one document.
 */
package com.evreza.ui.drawview.garnishitem.parser;

import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SAX handler of the garnish XML: the view scale of the root element and one attribute map per
 * garnish element, in document (layer) order.
 */
public class GarnishItemXMLSAXParser extends DefaultHandler
{
	private static final String TAG = "GarnishItemXMLSAXParser";

	LogManager LOG = new LogManager(DebugLog.GarnishItemXMLSAXParser_DEBUG_LOG);

	float m_fViewScale = 1f;
	final ArrayList<HashMap<String, String>> m_GarnishList = new ArrayList<HashMap<String, String>>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// A namespace-unaware parser may leave localName empty, and qName then holds the tag.
		String strName = localName != null && localName.length() > 0 ? localName : qName;

		if(GarnishItemXMLCreator.TAG_LIST.equals(strName))
		{
			// The root must carry view_scale, or parseFloat throws and the parse fails; with no
			// root element the scale stays 1.
			m_fViewScale = Float.parseFloat(attributes.getValue(GarnishItemXMLCreator.ATTR_VIEW_SCALE));
		}
		else if(GarnishItemXMLCreator.TAG_GARNISH.equals(strName))
		{
			HashMap<String, String> map = new HashMap<String, String>();
			for(int i = 0; i < attributes.getLength(); i++)
			{
				String strKey = attributes.getLocalName(i);
				if(strKey == null || strKey.length() == 0)
					strKey = attributes.getQName(i);
				// Keys use the same local-or-qualified fallback as the element name.
				map.put(strKey, attributes.getValue(i));
			}
			LOG.i(TAG, "garnish " + map);
			m_GarnishList.add(map);
		}
	}
}
