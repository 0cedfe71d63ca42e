/*
 * Stores one TextArea per text name in a map (align, position, font size and colour), and the QR
 * code's box in plain fields. CollageParser fills it with SetTextArea and SetQRCode while reading
 * a businesscard element, and the card's renderer reads it back through the getters. Every text
 * getter goes through Get, so a text the template never set reads as align 0, left and top 0, size
 * 0 and opaque black. The QR code stays at NO_QRCODE with a zero box until SetQRCode is called.
 */
package com.evreza.ui.collageview;

import java.util.HashMap;

/**
 * Where a business-card template writes the card's texts (name, telephone, mobile, email, website,
 * company, title, misc) and its QR code, read from the template by CollageParser; positions in
 * output pixels.
 */
public class BusinessCardInfo
{
	/** Text area names, as the template XML names its elements. */
	public static final String NAME = "name";
	public static final String TELEPHONE = "telephone";
	public static final String MOBILEPHONE = "mobilephone";
	public static final String EMAIL = "email";
	public static final String WEBSITE = "website";
	public static final String COMPANY = "company";
	public static final String TITLE = "title";
	public static final String MISC = "misc";

	/** The QR code's align when the template has no QR code: PictureEditActivity then draws none. */
	public static final int NO_QRCODE = -999;

	/**
	 * Only SetQRCode changes this field, so a template without a qrcode element keeps the sentinel
	 * and a 0 x 0 box at 0, 0.
	 */
	private int m_iQRCodeAlign = NO_QRCODE;
	private float m_fQRCodeLeft = 0;
	private float m_fQRCodeTop = 0;
	private int m_iQRCodeWidth = 0;
	private int m_iQRCodeHeight = 0;

	/** Where and how one text is written on the card: align, left and top (output pixels), size and ARGB colour. */
	static class TextArea
	{
		int m_iAlign = 0;
		float m_fLeft = 0;
		float m_fTop = 0;
		int m_iFontSize = 0;
		/**
		 * An ARGB value with full alpha, which is opaque black: the same value as the Color.BLACK
		 * the parser uses when fontcolor is absent.
		 */
		int m_iFontColor = 0xff000000;
	}

	/**
	 * Keyed by element name. Any string is accepted, so a tag outside the eight names is stored
	 * but read by no getter.
	 */
	private final HashMap<String, TextArea> m_TextAreaMap = new HashMap<String, TextArea>();

	/** Sets the text area of that name (one of the names above). */
	public void SetTextArea(String strName, int iAlign, float fLeft, float fTop, int iFontSize, int iFontColor)
	{
		// A new area is built on each call, so a second element with the same name replaces every
		// field, not just the ones it sets.
		TextArea area = new TextArea();
		area.m_iAlign = iAlign;
		area.m_fLeft = fLeft;
		area.m_fTop = fTop;
		area.m_iFontSize = iFontSize;
		area.m_iFontColor = iFontColor;
		m_TextAreaMap.put(strName, area);
	}

	private TextArea Get(String strName)
	{
		TextArea area = m_TextAreaMap.get(strName);
		// A missing name gives a default area that is never stored, so reading an unset text does
		// not make it set, and the result is never null.
		return area != null ? area : new TextArea();
	}

	public void SetQRCode(int iAlign, float fLeft, float fTop, int iWidth, int iHeight)
	{
		// Overwrites the previous box, so when there are several qrcode elements the last one
		// wins.
		m_iQRCodeAlign = iAlign;
		m_fQRCodeLeft = fLeft;
		m_fQRCodeTop = fTop;
		m_iQRCodeWidth = iWidth;
		m_iQRCodeHeight = iHeight;
	}

	/** NO_QRCODE (-999) when the template has no QR code. */
	public int GetQRCodeAlign()
	{
		return m_iQRCodeAlign;
	}

	public float GetQRCodeLeft()
	{
		return m_fQRCodeLeft;
	}

	public float GetQRCodeTop()
	{
		return m_fQRCodeTop;
	}

	public int GetQRCodeWidth()
	{
		return m_iQRCodeWidth;
	}

	public int GetQRCodeHeight()
	{
		return m_iQRCodeHeight;
	}

	public int GetNameAlign()
	{
		// Example: a name element with align 0, left 60, top 1000 and fontsize 64 makes
		// GetNameLeft return 60. Without a name element, every name getter returns 0 except the
		// colour, which is opaque black.
		return Get(NAME).m_iAlign;
	}

	public float GetNameLeft()
	{
		return Get(NAME).m_fLeft;
	}

	public float GetNameTop()
	{
		return Get(NAME).m_fTop;
	}

	public int GetNameFontSize()
	{
		return Get(NAME).m_iFontSize;
	}

	public int GetNameFontColor()
	{
		return Get(NAME).m_iFontColor;
	}

	public int GetTelephoneAlign()
	{
		return Get(TELEPHONE).m_iAlign;
	}

	public float GetTelephoneLeft()
	{
		return Get(TELEPHONE).m_fLeft;
	}

	public float GetTelephoneTop()
	{
		return Get(TELEPHONE).m_fTop;
	}

	public int GetTelephoneFontSize()
	{
		return Get(TELEPHONE).m_iFontSize;
	}

	public int GetTelephoneFontColor()
	{
		return Get(TELEPHONE).m_iFontColor;
	}

	public int GetMobilePhoneAlign()
	{
		return Get(MOBILEPHONE).m_iAlign;
	}

	public float GetMobilePhoneLeft()
	{
		return Get(MOBILEPHONE).m_fLeft;
	}

	public float GetMobilePhoneTop()
	{
		return Get(MOBILEPHONE).m_fTop;
	}

	public int GetMobilePhoneFontSize()
	{
		return Get(MOBILEPHONE).m_iFontSize;
	}

	public int GetMobilePhoneFontColor()
	{
		return Get(MOBILEPHONE).m_iFontColor;
	}

	public int GetEmailAlign()
	{
		return Get(EMAIL).m_iAlign;
	}

	public float GetEmailLeft()
	{
		return Get(EMAIL).m_fLeft;
	}

	public float GetEmailTop()
	{
		return Get(EMAIL).m_fTop;
	}

	public int GetEmailFontSize()
	{
		return Get(EMAIL).m_iFontSize;
	}

	public int GetEmailFontColor()
	{
		return Get(EMAIL).m_iFontColor;
	}

	public int GetWebsiteAlign()
	{
		return Get(WEBSITE).m_iAlign;
	}

	public float GetWebsiteLeft()
	{
		return Get(WEBSITE).m_fLeft;
	}

	public float GetWebsiteTop()
	{
		return Get(WEBSITE).m_fTop;
	}

	public int GetWebsiteFontSize()
	{
		return Get(WEBSITE).m_iFontSize;
	}

	public int GetWebsiteFontColor()
	{
		return Get(WEBSITE).m_iFontColor;
	}

	public int GetCompanyAlign()
	{
		return Get(COMPANY).m_iAlign;
	}

	public float GetCompanyLeft()
	{
		return Get(COMPANY).m_fLeft;
	}

	public float GetCompanyTop()
	{
		return Get(COMPANY).m_fTop;
	}

	public int GetCompanyFontSize()
	{
		return Get(COMPANY).m_iFontSize;
	}

	public int GetCompanyFontColor()
	{
		return Get(COMPANY).m_iFontColor;
	}

	public int GetTitleAlign()
	{
		return Get(TITLE).m_iAlign;
	}

	public float GetTitleLeft()
	{
		return Get(TITLE).m_fLeft;
	}

	public float GetTitleTop()
	{
		return Get(TITLE).m_fTop;
	}

	public int GetTitleFontSize()
	{
		return Get(TITLE).m_iFontSize;
	}

	public int GetTitleFontColor()
	{
		return Get(TITLE).m_iFontColor;
	}

	public int GetMISCAlign()
	{
		// Reads the entry under MISC's lower-case key "misc", whatever the getter's spelling.
		return Get(MISC).m_iAlign;
	}

	public float GetMISCLeft()
	{
		return Get(MISC).m_fLeft;
	}

	public float GetMISCTop()
	{
		return Get(MISC).m_fTop;
	}

	public int GetMISCFontSize()
	{
		return Get(MISC).m_iFontSize;
	}

	public int GetMISCFontColor()
	{
		return Get(MISC).m_iFontColor;
	}
}
