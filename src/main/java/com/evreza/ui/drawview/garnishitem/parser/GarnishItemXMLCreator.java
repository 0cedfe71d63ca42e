/*
 * Serializes garnish items to a flat XML string and rebuilds items from it. Writing emits one
 * self-closing element per item, with attribute values escaped by hand. Reading first lets the SAX
 * handler collect every element into an attribute map, then turns each map into a GarnishItem by
 * reloading its bitmap from the saved path and restoring its transform. Both sides share the tag
 * and attribute names, so a renamed key must change in both.
 */
package com.evreza.ui.drawview.garnishitem.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;

import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.ui.drawview.garnishitem.GarnishItem;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * Writes a DrawView's garnish list as XML and reads it back. Each garnish element keeps the
 * item's ID, compose ID, type, source (1 asset, 2 file) and path, its centre, scale, angle,
 * mirror and filter; the bitmaps are loaded again from the paths (DrawView.SaveNonORGPathGarnishItam
 * gives a file to the items made in the app).
 */
public class GarnishItemXMLCreator
{
	static final String TAG_LIST = "garnish_list";
	static final String TAG_GARNISH = "garnish";
	static final String ATTR_VIEW_SCALE = "view_scale";

	/** The XML text of the list, in layer order. */
	public static String CreateGarnishXML(ArrayList<GarnishItem> list, float fViewScale, boolean boVertical)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// view_scale is the value the reader hands to every item's InitUIView.
		sb.append("<").append(TAG_LIST).append(" ").append(ATTR_VIEW_SCALE).append("=\"").append(fViewScale)
				.append("\" vertical=\"").append(boVertical).append("\">\n");

		// Elements are written in list order and the reader keeps that order, so layering survives
		// the round trip.
		for(GarnishItem gi : list)
		{
			sb.append("\t<").append(TAG_GARNISH);
			Attr(sb, "id", String.valueOf(gi.GetID()));
			Attr(sb, "compose_id", String.valueOf(gi.GetComposeID()));
			Attr(sb, "type", String.valueOf(gi.GetType()));
			Attr(sb, "from", String.valueOf(gi.GetFromType()));
			// Without a path the element is still written, but the reader skips it, so such an
			// item is not restored.
			if(gi.GetGarnishPath() != null)
				Attr(sb, "path", gi.GetGarnishPath());
			// Floats are written with String.valueOf, whose text Float.parseFloat reads back to
			// the same value.
			Attr(sb, "x", String.valueOf(gi.GetX()));
			Attr(sb, "y", String.valueOf(gi.GetY()));
			Attr(sb, "scale", String.valueOf(gi.GetScale()));
			Attr(sb, "degree", String.valueOf(gi.GetDegree()));
			Attr(sb, "mirror", String.valueOf(gi.IsMirror()));
			Attr(sb, "filter", gi.GetFilter());
			// Saved only when an original bitmap exists; otherwise the reader uses the size it was
			// asked for.
			if(gi.GetOrgBitmap() != null)
			{
				Attr(sb, "org_width", String.valueOf(gi.GetOrgBitmap().getWidth()));
				Attr(sb, "org_height", String.valueOf(gi.GetOrgBitmap().getHeight()));
			}
			sb.append("/>\n");
		}

		sb.append("</").append(TAG_LIST).append(">\n");
		return sb.toString();
	}

	private static void Attr(StringBuilder sb, String strName, String strValue)
	{
		sb.append(' ').append(strName).append("=\"");
		// Values are always wrapped in double quotes, so apostrophes need no escaping; e.g. a&"b
		// becomes a&amp;&quot;b.
		for(char c : strValue.toCharArray())
		{
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		sb.append('"');
	}

	/**
	 * Reads the list written by CreateGarnishXML. A photo (type 1) is cropped again to its saved
	 * size (iWidth x iHeight when none was saved). The items come with their filter name set but
	 * their bitmaps unfiltered. Throws when the XML is broken or a bitmap cannot be loaded.
	 */
	public static ArrayList<GarnishItem> ReadGarnishXML(InputStream is, Context context, int iWidth, int iHeight) throws Exception
	{
		GarnishItemXMLSAXParser handler = new GarnishItemXMLSAXParser();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		// The namespace-unaware parser may report empty local names, which the handler covers by
		// falling back to qualified names.
		factory.newSAXParser().parse(is, handler);

		ArrayList<GarnishItem> list = new ArrayList<GarnishItem>();
		for(HashMap<String, String> map : handler.m_GarnishList)
		{
			// A missing type or from attribute makes parseInt throw, which ends the whole read.
			int iType = Integer.parseInt(map.get("type"));
			int iFrom = Integer.parseInt(map.get("from"));
			String strPath = map.get("path");
			if(strPath == null)
				continue;

			int iOrgW = map.containsKey("org_width") ? Integer.parseInt(map.get("org_width")) : iWidth;
			int iOrgH = map.containsKey("org_height") ? Integer.parseInt(map.get("org_height")) : iHeight;

			BitmapMonitorResult bmr;
			if(iFrom == 1)
				bmr = BitmapMonitor.CreateBitmap(context.getAssets().open(strPath), false);
			else if(iType == 1)
				bmr = BitmapMonitor.CreateCroppedBitmapNew(context, Uri.parse(strPath.startsWith("file://") ? strPath : "file://" + strPath), iOrgW, iOrgH);
			else
				bmr = BitmapMonitor.CreateBitmap(new FileInputStream(strPath.startsWith("file://") ? strPath.substring(7) : strPath), false);

			// Any bitmap failure aborts the read, and no partial list is returned.
			if(!bmr.IsSuccess())
				throw new Exception("garnish bitmap " + strPath + ": " + bmr.GetResult());

			Bitmap bmp = bmr.GetBitmap();
			GarnishItem gi = new GarnishItem(context, iType);
			int iResult = gi.InitUIView(bmp, new PointF(Float.parseFloat(map.get("x")), Float.parseFloat(map.get("y"))), handler.m_fViewScale, strPath, iFrom);
			// The bitmap is recycled as soon as InitUIView returns, so the item must not keep
			// using this instance.
			bmp.recycle();
			if(iResult != 0)
				throw new Exception("garnish " + strPath + ": " + iResult);

			// Position goes in through InitUIView; scale, angle and mirror are applied after it.
			gi.SetID(Long.parseLong(map.get("id")));
			gi.SetComposeID(Long.parseLong(map.get("compose_id")));
			gi.SetScale(Float.parseFloat(map.get("scale")));
			gi.SetDegree(Float.parseFloat(map.get("degree")));
			gi.SetMirror(Boolean.parseBoolean(map.get("mirror")));
			gi.SetFilter(map.get("filter"));
			list.add(gi);
		}
		return list;
	}
}
