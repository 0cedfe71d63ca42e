/*
 * Derives catalog and item folder names and picture file names from thumbnail paths by string and
 * regex rules, without opening any image. An absolute path is taken as an SD card item and its
 * picture folder is listed; an asset path is listed through the AssetManager when a Context is
 * given. When neither listing yields names, the names are built from the item-name convention.
 * Method numbers for rollers and snow globes come from a name suffix.
 */
package com.evreza.ui.drawview.garnishitem.utility;

import android.content.Context;

import com.evreza.utility.FileUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names and folders of the catalogs and items under IMG_PRINGO (assets, or downloaded packs on
 * the SD card). A catalog thumbnail &lt;kind&gt;/catthumb/&lt;catalog&gt;.png has its items in
 * &lt;kind&gt;/&lt;catalog&gt;/; an item thumbnail &lt;catalog&gt;/thumb/&lt;item&gt;.png has its pictures in
 * &lt;catalog&gt;/&lt;item&gt;/.
 * <p>
 * An item name t&lt;k&gt;&lt;part&gt;_&lt;rest&gt; (k: b border, g garnish, r roller, y snow globe; part:
 * c colour, s GS, a both) names its pictures p&lt;k&gt;c_&lt;rest&gt;.png and p&lt;k&gt;s_&lt;rest&gt;.png; an item
 * name with no such prefix has the one colour picture p&lt;k&gt;c_&lt;item&gt;.png (k from the kind). A
 * picture p?s_ is a GS (gold/silver) picture. A name ending in _m&lt;N&gt; gives the roller or snow
 * globe method N.
 * <p>
 * Kinds: 1 border, 2 garnish, 3 roller, 4 snow globe.
 */
public class GarnishItemUtility
{
	private static final Pattern ITEM_NAME = Pattern.compile("^t([bgry])([csa])_(.+)$");
	/**
	 * Anchored to the last path segment, so it works on a bare name or a full path.
	 */
	private static final Pattern GS_PICTURE = Pattern.compile("(^|/)p[bgry]s_[^/]*$");
	private static final Pattern METHOD = Pattern.compile("_m(\\d+)$");

	/** Name of the catalog's folder: the catalog thumbnail's name without extension. */
	public static String GetCatalogFolderName(String strCatalogPath)
	{
		return NameWithoutExt(strCatalogPath);
	}

	/** Name of the item's picture folder: the item thumbnail's name without extension. */
	public static String GetGarnishFolderName(String strThumbPath, int iKind)
	{
		return NameWithoutExt(strThumbPath);
	}

	/** File names of the item's pictures (in its picture folder), read from the SD card or from the item name. */
	public static ArrayList<String> GetAllGarnishPictureName(String strThumbPath, int iKind)
	{
		// Absolute means SD card; an empty or missing folder falls back to building the names.
		if(strThumbPath.startsWith(File.separator))
		{
			String[] names = new File(PictureFolder(strThumbPath)).list();
			if(names != null && names.length > 0)
				return Sorted(names);
		}
		// E.g. .../thumb/tga_star.png yields pgc_star.png and pgs_star.png.
		return NamesFromItem(NameWithoutExt(strThumbPath), iKind);
	}

	/** As GetAllGarnishPictureName, listing the picture folder in the assets as well. */
	public static ArrayList<String> GetAllGarnishPictureName(String strThumbPath, int iKind, Context context)
	{
		if(!strThumbPath.startsWith(File.separator))
		{
			try
			{
				String[] names = context.getAssets().list(PictureFolder(strThumbPath));
				if(names != null && names.length > 0)
					return Sorted(names);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		// For an asset path this goes straight to building names, since the other overload lists
		// only absolute paths.
		return GetAllGarnishPictureName(strThumbPath, iKind);
	}

	/** True for a GS (gold/silver) picture: its file name starts with p&lt;k&gt;s_. */
	public static boolean IsGSGarnish(String strPath)
	{
		// E.g. garnish/cat/star/pgs_star.png is GS, while pgc_star.png is not.
		return strPath != null && GS_PICTURE.matcher(strPath).find();
	}

	/** The roller's method from its thumbnail name (_m&lt;N&gt;), 0 when it has none. */
	public static int GetRollerMethod(String strThumbPath)
	{
		return Method(strThumbPath);
	}

	/** The snow globe's method from its catalog name (_m&lt;N&gt;), 0 when it has none. */
	public static int GetSnowGlobeMethod(String strCatalogPath)
	{
		return Method(strCatalogPath);
	}

	/** Folder of the snow globe catalog under IMG_PRINGO/snowglobe. */
	public static String GetSnowGlobeCatalogFolderName(String strCatalogPath)
	{
		return NameWithoutExt(strCatalogPath);
	}

	private static int Method(String strPath)
	{
		Matcher m = METHOD.matcher(NameWithoutExt(strPath));
		// E.g. roller_m3.png gives 3; the suffix must end the name without extension, so
		// roller_m3x gives 0.
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	private static String PictureFolder(String strThumbPath)
	{
		// replace removes every "/thumb" in the folder path, not only the last folder.
		return FileUtility.GetFolderFullPath(strThumbPath).replace("/thumb", "") + "/" + NameWithoutExt(strThumbPath);
	}

	private static ArrayList<String> NamesFromItem(String strItem, int iKind)
	{
		ArrayList<String> list = new ArrayList<String>();
		Matcher m = ITEM_NAME.matcher(strItem);
		if(!m.matches())
		{
			// The kind is clamped to 1..4, so 0 gives b and 7 gives y; e.g. flower with kind 2
			// gives pgc_flower.png.
			list.add("p" + "bgry".charAt(Math.max(0, Math.min(3, iKind - 1))) + "c_" + strItem + ".png");
			return list;
		}
		String strKind = m.group(1);
		String strPart = m.group(2);
		// Part c gives only the colour picture, s only the GS one, and a both.
		if(!strPart.equals("s"))
			list.add("p" + strKind + "c_" + m.group(3) + ".png");
		if(!strPart.equals("c"))
			list.add("p" + strKind + "s_" + m.group(3) + ".png");
		return list;
	}

	private static ArrayList<String> Sorted(String[] names)
	{
		Arrays.sort(names);
		// Copied into a new ArrayList because Arrays.asList has a fixed size, and callers get a
		// list they can change.
		return new ArrayList<String>(Arrays.asList(names));
	}

	private static String NameWithoutExt(String strPath)
	{
		// Only '/' is treated as a separator; a path with no slash is used whole.
		String strName = strPath.substring(strPath.lastIndexOf('/') + 1);
		int iDot = strName.lastIndexOf('.');
		return iDot > 0 ? strName.substring(0, iDot) : strName;
	}
}
