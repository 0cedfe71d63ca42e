/*
 * Stand-in for zxing's com.google.zxing.common.BitMatrix (zxing core, served from Maven Central).
 * The served class is final and not Serializable, but PictureEditActivity reads the QR code back
 * from an Intent extra with (BitMatrix) getSerializableExtra("qrcode"). This class takes its place
 * on the class path: Serializable, with the members the app calls (get, getWidth, getHeight) and
 * those zxing's own QRCodeWriter calls (BitMatrix(int,int), setRegion). The rest of zxing is the
 * served jar.
 */
package com.google.zxing.common;

import java.io.Serializable;

/**
 * A two-dimensional matrix of bits, one boolean per module, stored row by row.
 */
public final class BitMatrix implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int m_iWidth;
	private final int m_iHeight;
	/**
	 * zxing's BitMatrix compares by bits in equals and hashCode, but this class does not override
	 * them, so two matrices with the same bits are never equal here.
	 */
	private final boolean[] m_boBits;

	public BitMatrix(int iDimension)
	{
		this(iDimension, iDimension);
	}

	public BitMatrix(int iWidth, int iHeight)
	{
		if(iWidth < 1 || iHeight < 1)
			throw new IllegalArgumentException("Both dimensions must be greater than 0");

		m_iWidth = iWidth;
		m_iHeight = iHeight;
		m_boBits = new boolean[iWidth * iHeight];
	}

	/** @return true when the module at column x, row y is set (dark). */
	public boolean get(int x, int y)
	{
		return m_boBits[y * m_iWidth + x];
	}

	public void set(int x, int y)
	{
		m_boBits[y * m_iWidth + x] = true;
	}

	/** Sets a square or rectangular region: left, top, width, height. */
	public void setRegion(int iLeft, int iTop, int iWidth, int iHeight)
	{
		if(iTop < 0 || iLeft < 0)
			throw new IllegalArgumentException("Left and top must be nonnegative");
		if(iHeight < 1 || iWidth < 1)
			throw new IllegalArgumentException("Height and width must be at least 1");

		int iRight = iLeft + iWidth;
		int iBottom = iTop + iHeight;
		if(iBottom > m_iHeight || iRight > m_iWidth)
			throw new IllegalArgumentException("The region must fit inside the matrix");

		for(int y = iTop; y < iBottom; y++)
			for(int x = iLeft; x < iRight; x++)
				m_boBits[y * m_iWidth + x] = true;
	}

	public int getWidth()
	{
		return m_iWidth;
	}

	public int getHeight()
	{
		return m_iHeight;
	}
}
