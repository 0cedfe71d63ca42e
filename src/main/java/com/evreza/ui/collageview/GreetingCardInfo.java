/*
 * Keeps one style record per named text area in a map and serves typed getters for the three known
 * names. SetTextArea replaces any earlier record of the same name. Every getter goes through Get,
 * so a name that was never set reads as align 0, position (0, 0), size 0 and opaque black.
 */
package com.evreza.ui.collageview;

import java.util.HashMap;

/**
 * Where a greeting-card template writes its three texts (to someone, the message, from someone), read
 * from the template by CollageParser; positions in output pixels.
 */
public class GreetingCardInfo
{
	/** Text area names, as the template XML names its elements. */
	public static final String TOSOMEONE = "tosomeone";
	public static final String CONTENTTYPE = "contenttype";
	public static final String FROMSOMEONE = "fromsomeone";

	/** Where and how one text is written on the card: align, left and top (output pixels), size and ARGB colour. */
	static class TextArea
	{
		int m_iAlign = 0;
		float m_fLeft = 0;
		float m_fTop = 0;
		int m_iFontSize = 0;
		/**
		 * Opaque black in ARGB: the alpha byte is 0xff and the colour bytes are zero. Unset areas
		 * read back this value too.
		 */
		int m_iFontColor = 0xff000000;
	}

	/**
	 * Keyed by area name. Any string is accepted, but only the three constants are ever read back.
	 */
	private final HashMap<String, TextArea> m_TextAreaMap = new HashMap<String, TextArea>();

	/** Sets the text area of that name (one of the names above). */
	public void SetTextArea(String strName, int iAlign, float fLeft, float fTop, int iFontSize, int iFontColor)
	{
		TextArea area = new TextArea();
		area.m_iAlign = iAlign;
		area.m_fLeft = fLeft;
		area.m_fTop = fTop;
		area.m_iFontSize = iFontSize;
		area.m_iFontColor = iFontColor;
		// A second call with the same name overwrites the first record whole; nothing is merged.
		m_TextAreaMap.put(strName, area);
	}

	private TextArea Get(String strName)
	{
		TextArea area = m_TextAreaMap.get(strName);
		// A missing name gets a fresh default record instead of null, so the getters never fail.
		// That record is not stored in the map.
		return area != null ? area : new TextArea();
	}


	public int GetToSomeoneAlign()
	{
		return Get(TOSOMEONE).m_iAlign;
	}

	public float GetToSomeoneLeft()
	{
		return Get(TOSOMEONE).m_fLeft;
	}

	public float GetToSomeoneTop()
	{
		return Get(TOSOMEONE).m_fTop;
	}

	public int GetToSomeoneFontSize()
	{
		return Get(TOSOMEONE).m_iFontSize;
	}

	public int GetToSomeoneFontColor()
	{
		return Get(TOSOMEONE).m_iFontColor;
	}

	public int GetContentTypeAlign()
	{
		return Get(CONTENTTYPE).m_iAlign;
	}

	public float GetContentTypeLeft()
	{
		return Get(CONTENTTYPE).m_fLeft;
	}

	public float GetContentTypeTop()
	{
		return Get(CONTENTTYPE).m_fTop;
	}

	public int GetContentTypeFontSize()
	{
		return Get(CONTENTTYPE).m_iFontSize;
	}

	public int GetContentTypeFontColor()
	{
		return Get(CONTENTTYPE).m_iFontColor;
	}

	public int GetFromSomeoneAlign()
	{
		return Get(FROMSOMEONE).m_iAlign;
	}

	public float GetFromSomeoneLeft()
	{
		return Get(FROMSOMEONE).m_fLeft;
	}

	public float GetFromSomeoneTop()
	{
		return Get(FROMSOMEONE).m_fTop;
	}

	public int GetFromSomeoneFontSize()
	{
		return Get(FROMSOMEONE).m_iFontSize;
	}

	public int GetFromSomeoneFontColor()
	{
		return Get(FROMSOMEONE).m_iFontColor;
	}
}
