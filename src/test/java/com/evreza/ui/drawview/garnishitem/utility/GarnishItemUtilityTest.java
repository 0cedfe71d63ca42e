/*
 * Checks how GarnishItemUtility turns a thumbnail path into the picture names and folder of the
 * item it stands for. The tests show the naming pattern: a "t" prefix on the thumbnail becomes "p"
 * on the pictures, the middle letter keeps the kind (b, g, r), and the last letter gives colour
 * (c), GS (s) or both (a). The second argument picks the item kind, and for a downloaded pack the
 * names are read from the files on disk instead of derived.
 */
package com.evreza.ui.drawview.garnishitem.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evreza.utility.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Which pictures an item thumbnail stands for, in the assets and in packs downloaded to the SD card.
 */
@RunWith(RobolectricTestRunner.class)
public class GarnishItemUtilityTest
{
	@Test
	public void itemNamesGiveTheirColourAndGSPictures() throws Exception
	{
		// A thumbnail tba_ stands for both pictures, colour (pbc_) then GS (pbs_).
		assertEquals(Arrays.asList("pbc_frame.png", "pbs_frame.png"), GarnishItemUtility.GetAllGarnishPictureName("IMG_PRINGO/vborder/b02/thumb/tba_frame.png", 1));
		assertEquals(Arrays.asList("pgs_heart.png"), GarnishItemUtility.GetAllGarnishPictureName("IMG_PRINGO/cgarnish/g03/thumb/tgs_heart.png", 2));
		// The folder holding an item's pictures is the thumbnail name without its extension.
		assertEquals("tgs_heart", GarnishItemUtility.GetGarnishFolderName("IMG_PRINGO/cgarnish/g03/thumb/tgs_heart.png", 2));
		assertTrue(GarnishItemUtility.IsGSGarnish("IMG_PRINGO/cgarnish/g03/tgs_heart/pgs_heart.png"));
		assertFalse(GarnishItemUtility.IsGSGarnish("IMG_PRINGO/cgarnish/g03/tga_heart/pgc_heart.png"));
		// A trailing _m2 in a roller thumbnail name gives method 2.
		assertEquals(2, GarnishItemUtility.GetRollerMethod("IMG_PRINGO/roller/r01/thumb/trc_dot_m2.png"));
		// A name without such a suffix gives method 0.
		assertEquals(0, GarnishItemUtility.GetSnowGlobeMethod("IMG_PRINGO/snowglobe/catthumb/sg01.png"));

		// a plain item name is one colour picture; the border in the assets opens
		Context context = RuntimeEnvironment.getApplication();
		String strThumb = "IMG_PRINGO/vborder/b01/thumb/b01a.png";
		ArrayList<String> names = GarnishItemUtility.GetAllGarnishPictureName(strThumb, 1);
		assertEquals(Arrays.asList("pbc_b01a.png"), names);
		// open throws if the derived folder and name are not in the assets, which would fail the
		// test.
		InputStream is = context.getAssets().open("IMG_PRINGO/vborder/b01/" + GarnishItemUtility.GetGarnishFolderName(strThumb, 1) + "/" + names.get(0));
		is.close();
		// With a context the roller pictures are looked up in the asset folder rather than only
		// derived from the name.
		assertTrue(GarnishItemUtility.GetAllGarnishPictureName("IMG_PRINGO/roller/r01/thumb/trc_dot.png", 3, context).contains("prc_dot.png"));
	}

	@Test
	public void downloadedPackIsListedFromItsFolder() throws Exception
	{
		// A downloaded pack: its pictures sit in a folder named after the item, beside the thumb
		// folder.
		String strRoot = FileUtility.GetSDAppRootPath(RuntimeEnvironment.getApplication()) + "/IMG_PRINGO/cgarnish/config/g09";
		new File(strRoot + "/star").mkdirs();
		new File(strRoot + "/star/pgs_star.png").createNewFile();
		new File(strRoot + "/star/pgc_star.png").createNewFile();

		// Names come from the folder listing, colour before GS; the thumbnail file itself is never
		// created.
		assertEquals(Arrays.asList("pgc_star.png", "pgs_star.png"), GarnishItemUtility.GetAllGarnishPictureName(strRoot + "/thumb/star.png", 2));
	}
}
