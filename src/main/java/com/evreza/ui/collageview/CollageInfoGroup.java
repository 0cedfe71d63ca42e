/*
 * Holds a parsed template. The output size is fixed at construction; the slot list is kept in the
 * order added, and its index is the slot number CollageView uses for its DrawViews and buttons.
 * The frame and mask paths are optional, and there is at most one business card and one greeting
 * card description. CollageParser fills it in document order as it reads the XML.
 */
package com.evreza.ui.collageview;

import java.util.ArrayList;

/**
 * A collage template as CollageParser read it: the output size, the photo slots (output pixels,
 * each in a group; linked groups take one photo together), the frame drawn over the photos and
 * the GS (gold/silver) mask, both optional, and the card texts of a business or greeting card.
 * Picture paths are absolute on the SD card, or relative to the assets.
 */
public class CollageInfoGroup
{
	/** One photo slot: its place on the output, in pixels, and its group. */
	public static class CollageInfo
	{
		public final float m_fLeft;
		public final float m_fTop;
		public final float m_fWidth;
		public final float m_fHeight;
		/**
		 * Slots that share this number form a group. CollageView compares it to decide which slots
		 * take a new photo together and which buttons change with a selection.
		 */
		public final int m_iGroup;

		public CollageInfo(float fLeft, float fTop, float fWidth, float fHeight, int iGroup)
		{
			m_fLeft = fLeft;
			m_fTop = fTop;
			m_fWidth = fWidth;
			m_fHeight = fHeight;
			m_iGroup = iGroup;
		}
	}

	private int m_iPhotoWidth = 0;
	private int m_iPhotoHeight = 0;
	private boolean m_boPhotoActionConnection = false;
	private String m_strFramePath = null;
	private String m_strGSMaskPath = null;
	/**
	 * Insertion order is slot order, so GetCollageInfo(i) is slot i.
	 */
	private final ArrayList<CollageInfo> m_CollageInfoList = new ArrayList<CollageInfo>();
	private BusinessCardInfo m_BusinessCardInfo = null;
	private GreetingCardInfo m_GreetingCardInfo = null;

	public CollageInfoGroup(int iPhotoWidth, int iPhotoHeight)
	{
		m_iPhotoWidth = iPhotoWidth;
		m_iPhotoHeight = iPhotoHeight;
	}

	/** Output width in pixels. */
	public int GetPhotoWidth()
	{
		return m_iPhotoWidth;
	}

	/** Output height in pixels. */
	public int GetPhotoHeight()
	{
		return m_iPhotoHeight;
	}

	/** Number of photo slots. */
	public int GetCollageNumbers()
	{
		return m_CollageInfoList.size();
	}

	public CollageInfo GetCollageInfo(int iIndex)
	{
		// There is no bounds check: an index outside 0 to GetCollageNumbers()-1 throws
		// IndexOutOfBoundsException.
		return m_CollageInfoList.get(iIndex);
	}

	public void AddCollageInfo(CollageInfo info)
	{
		m_CollageInfoList.add(info);
	}

	/** True when the slots of one group take a new photo together. */
	public boolean IsPhotoActionConnection()
	{
		return m_boPhotoActionConnection;
	}

	public void SetPhotoActionConnection(boolean boConnection)
	{
		m_boPhotoActionConnection = boConnection;
	}

	public String GetFramePath()
	{
		return m_strFramePath;
	}

	public void SetFramePath(String strPath)
	{
		m_strFramePath = strPath;
	}

	public String GetGSMaskPath()
	{
		return m_strGSMaskPath;
	}

	public void SetGSMaskPath(String strPath)
	{
		m_strGSMaskPath = strPath;
	}

	/** Null when the template is no business card. */
	public BusinessCardInfo GetBusinessCardInfo()
	{
		return m_BusinessCardInfo;
	}

	public void SetBusinessCardInfo(BusinessCardInfo info)
	{
		m_BusinessCardInfo = info;
	}

	/** Null when the template is no greeting card. */
	public GreetingCardInfo GetGreetingCardInfo()
	{
		return m_GreetingCardInfo;
	}

	public void SetGreetingCardInfo(GreetingCardInfo info)
	{
		m_GreetingCardInfo = info;
	}

	/** Forgets the template's slots and card texts. */
	public void Clear()
	{
		// The output size and the connection flag are kept; only the constructor sets the size.
		m_CollageInfoList.clear();
		m_BusinessCardInfo = null;
		m_GreetingCardInfo = null;
		m_strFramePath = null;
		m_strGSMaskPath = null;
	}
}
