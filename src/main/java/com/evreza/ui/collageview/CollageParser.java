/*
 * Opens the template's XML as a file or as an asset, chosen by FileUtility.IsFromSDCard, and reads
 * it in one pass with a pull parser, acting only on start tags. The collage element creates the
 * CollageInfoGroup, and elements before it are skipped. A text element's card is decided by the
 * last businesscard or greetingcard start seen, not by nesting, because end tags are ignored. Any
 * parse or number error, including a missing width or height (parseInt of null throws), is caught
 * in GetCollageInfoGroup, logged and turned into null.
 */
package com.evreza.ui.collageview;

import android.content.Context;
import android.graphics.Color;
import android.util.Xml;

import com.evreza.debug.DebugLog;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads a collage template XML, from the SD card (absolute path) or the assets (relative path):
 * <pre>
 * &lt;collage width="1200" height="1800" connection="false" frame="frame.png" gsmask="mask.png"&gt;
 *   &lt;photo left="60" top="60" width="1080" height="800" group="0"/&gt;
 *   &lt;businesscard&gt;
 *     &lt;qrcode align="0" left="840" top="1400" width="300" height="300"/&gt;
 *     &lt;name align="0" left="60" top="1000" fontsize="64" fontcolor="#ff000000"/&gt; (and telephone,
 *     mobilephone, email, website, company, title, misc)
 *   &lt;/businesscard&gt;
 *   &lt;greetingcard&gt; &lt;tosomeone .../&gt; &lt;contenttype .../&gt; &lt;fromsomeone .../&gt; &lt;/greetingcard&gt;
 * &lt;/collage&gt;
 * </pre>
 * Sizes and places are output pixels. frame and gsmask (optional) name pictures in the template's
 * folder. A photo without a group is a group of its own.
 */
public class CollageParser
{
	private static final String TAG = "CollageParser";
	private static final LogManager LOG = new LogManager(DebugLog.CollageView_DEBUG_LOG);

	/** The template, or null when it cannot be read or has no size. */
	public static CollageInfoGroup GetCollageInfoGroup(Context context, String strXMLPath)
	{
		if(strXMLPath == null)
			return null;
		InputStream is = null;
		try
		{
			if(FileUtility.IsFromSDCard(context, strXMLPath))
				is = new FileInputStream(strXMLPath);
			else
				is = context.getAssets().open(strXMLPath);
			// The folder comes from the XML's own path, so frame and gsmask names resolve next to
			// the XML in whichever store it came from.
			return Parse(is, FileUtility.GetFolderFullPath(strXMLPath));
		}
		catch(Exception e)
		{
			LOG.e(TAG, "GetCollageInfoGroup " + strXMLPath + ": " + e);
			return null;
		}
		finally
		{
			// The finally block runs on both the normal return and the null-on-error path; a
			// failure to close is ignored because the result is already decided.
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	private static CollageInfoGroup Parse(InputStream is, String strFolder) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");

		CollageInfoGroup group = null;
		BusinessCardInfo bci = null;
		GreetingCardInfo gci = null;
		// Photos without a group attribute are numbered upward from this value in document order
		// (10000, 10001 and so on), so each forms a group of its own.
		int iNextGroup = 10000;
		for(int iEvent = parser.getEventType(); iEvent != XmlPullParser.END_DOCUMENT; iEvent = parser.next())
		{
			if(iEvent != XmlPullParser.START_TAG)
				continue;
			String strTag = parser.getName();
			if(strTag.equals("collage"))
			{
				int iWidth = Integer.parseInt(parser.getAttributeValue(null, "width"));
				int iHeight = Integer.parseInt(parser.getAttributeValue(null, "height"));
				// A zero or negative size rejects the whole template: null is returned from inside
				// the loop.
				if(iWidth <= 0 || iHeight <= 0)
					return null;
				group = new CollageInfoGroup(iWidth, iHeight);
				// Any value other than exactly "true", including a missing attribute, leaves the
				// slots unlinked.
				group.SetPhotoActionConnection("true".equals(parser.getAttributeValue(null, "connection")));
				String strFrame = parser.getAttributeValue(null, "frame");
				if(strFrame != null)
					group.SetFramePath(strFolder + "/" + strFrame);
				String strMask = parser.getAttributeValue(null, "gsmask");
				if(strMask != null)
					group.SetGSMaskPath(strFolder + "/" + strMask);
			}
			else if(group == null)
				continue;
			else if(strTag.equals("photo"))
			{
				String strGroup = parser.getAttributeValue(null, "group");
				group.AddCollageInfo(new CollageInfoGroup.CollageInfo(Float(parser, "left"), Float(parser, "top"),
						Float(parser, "width"), Float(parser, "height"),
						strGroup != null ? Integer.parseInt(strGroup) : iNextGroup++));
			}
			else if(strTag.equals("businesscard"))
			{
				// A second businesscard element replaces the first one on the group, and later
				// text areas go to the new one.
				bci = new BusinessCardInfo();
				group.SetBusinessCardInfo(bci);
			}
			else if(strTag.equals("greetingcard"))
			{
				gci = new GreetingCardInfo();
				group.SetGreetingCardInfo(gci);
			}
			else if(strTag.equals("qrcode") && bci != null)
				bci.SetQRCode(Int(parser, "align"), Float(parser, "left"), Float(parser, "top"), Int(parser, "width"), Int(parser, "height"));
			else if(parser.getAttributeValue(null, "fontsize") != null)
			{
				// a text area of the card open now: in a greeting card, or in a business card
				String strColor = parser.getAttributeValue(null, "fontcolor");
				// Color.parseColor takes #RRGGBB or #AARRGGBB. A string it cannot parse throws
				// IllegalArgumentException, which fails the whole template.
				int iColor = strColor != null ? Color.parseColor(strColor) : Color.BLACK;
				// The three greeting-card names go to the greeting card once one has started.
				// Every other name, and those three before any greeting card, go to the business
				// card if one has started; otherwise the element is dropped.
				if(gci != null && InGreetingCard(strTag))
					gci.SetTextArea(strTag, Int(parser, "align"), Float(parser, "left"), Float(parser, "top"), Int(parser, "fontsize"), iColor);
				else if(bci != null)
					bci.SetTextArea(strTag, Int(parser, "align"), Float(parser, "left"), Float(parser, "top"), Int(parser, "fontsize"), iColor);
			}
		}
		return group;
	}

	private static boolean InGreetingCard(String strTag)
	{
		return strTag.equals(GreetingCardInfo.TOSOMEONE) || strTag.equals(GreetingCardInfo.CONTENTTYPE)
				|| strTag.equals(GreetingCardInfo.FROMSOMEONE);
	}

	private static float Float(XmlPullParser parser, String strName)
	{
		String strValue = parser.getAttributeValue(null, strName);
		// An absent attribute reads as 0. A present value that is not a number throws and fails
		// the template.
		return strValue != null ? Float.parseFloat(strValue) : 0f;
	}

	private static int Int(XmlPullParser parser, String strName)
	{
		String strValue = parser.getAttributeValue(null, strName);
		return strValue != null ? Integer.parseInt(strValue) : 0;
	}
}
