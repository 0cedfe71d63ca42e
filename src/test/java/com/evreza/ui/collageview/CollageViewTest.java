/*
 * Builds CollageViews from shipped templates the way CollageActivity does and checks the rendered
 * output pixel by pixel in native graphics mode. Build parses the template, sizes the view to a
 * tenth of the output and sets the template with 1200x1800 output, and it can also load the
 * photos. GetCollageBitmap then renders at output size, so every coordinate here is an output
 * pixel. Photos are single-colour PNGs in a temporary folder, so a slot's content is told by its
 * colour.
 */
package com.evreza.ui.collageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.evreza.HitiChunk.HitiChunk;
import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.prinfan.R;
import com.evreza.utility.FileUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The collage CollageActivity builds from a shipped template: photos cut into the slots, the frame
 * and GS mask at output size, linked slots taking one photo, and the slots saved as XML and
 * restored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest
{
	/**
	 * Output pixels per view pixel: a 1200x1800 template gives a 120x180 view.
	 */
	private static final float VIEW_SCALE = 10f;
	/**
	 * Compared as a whole int, alpha included, with mask pixels.
	 */
	private static final int GS_COLOR = 0xffB4B4BE;

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private final Context m_Context = RuntimeEnvironment.getApplication();

	/**
	 * Writes a 300x200 PNG of one colour at quality 100 and returns the absolute path the view
	 * loads it from.
	 */
	private String Photo(String strName, int iColor) throws Exception
	{
		File file = new File(m_Folder.getRoot(), strName);
		Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(iColor);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** As CollageActivity.InitCollage and its EditPhotoLoader do it. */
	private CollageView Build(String strTemplate, ArrayList<String> photos, boolean boLoadPhotos)
	{
		CollageInfoGroup group = CollageParser.GetCollageInfoGroup(m_Context, strTemplate);
		assertNotNull(group);
		CollageView view = new CollageView(m_Context);
		float fW = group.GetPhotoWidth() / VIEW_SCALE, fH = group.GetPhotoHeight() / VIEW_SCALE;
		view.InitCollageView(fW, fH, fW, fH);
		view.SetGSMaskColor(m_Context.getResources().getColor(R.color.GS_COLOR_NO_ALPHA));
		// Both calls return 0 on success, and any other code fails the build right here.
		assertEquals(0, view.SetCollageTemplete(VIEW_SCALE, photos, group, R.drawable.button_select_collage_photo, 1200, 1800));
		if(boLoadPhotos)
			assertEquals(0, view.LoadAllEditPhoto(photos));
		return view;
	}

	private static int Pixel(CollageView view, int iX, int iY)
	{
		// Renders the collage, reads one pixel and recycles the rendered bitmap, since only that
		// pixel is needed.
		Bitmap bmp = view.GetCollageBitmap().GetBitmap();
		int iColor = bmp.getPixel(iX, iY);
		bmp.recycle();
		return iColor;
	}

	@Test
	public void collageRendersPhotosFrameAndMaskAtOutputSize() throws Exception
	{
		String strRed = Photo("red.png", Color.RED);
		CollageView view = Build("IMG_PRINGO/vcollage/c02/c02.xml", new ArrayList<String>(Arrays.asList(strRed, strRed, strRed)), true);
		assertEquals(3, view.GetDrawViewNumbers());

		Bitmap collage = view.GetCollageBitmap().GetBitmap();
		assertEquals(1200, collage.getWidth());
		assertEquals(1800, collage.getHeight());
		// Points inside the slots are red, while (30,30) lies outside them and shows white.
		assertEquals(Color.RED, collage.getPixel(600, 500));
		assertEquals(Color.RED, collage.getPixel(885, 1420));
		assertEquals(Color.WHITE, collage.getPixel(30, 30));
		// the frame's band along the bottom
		assertEquals(Color.rgb(40, 90, 160), collage.getPixel(600, 1780));

		assertTrue(view.HaveGSMask());
		Bitmap mask = view.GetCollageGSMaskBitmap().GetBitmap();
		// The mask is GS_COLOR where the template's mask covers and fully transparent, 0, over a
		// photo.
		assertEquals(GS_COLOR, mask.getPixel(1080, 120));
		assertEquals(0, mask.getPixel(600, 500));

		// CollageActivity.SaveImage writes the collage and adds the mask as its chunk; the editor reads it back
		String strSaved = new File(m_Folder.getRoot(), "PRINGO_COLLAGE_FILE.png").getAbsolutePath();
		assertTrue(FileUtility.SaveBitmap(strSaved, collage, Bitmap.CompressFormat.PNG));
		HitiChunkUtility.AddHiTiChunk(strSaved, mask, HitiChunk.ChunkType.PNG);
		// The mask is read back at view size, 120x180, so output pixel (1080,120) maps to
		// (108,12), a tenth of each.
		Bitmap readBack = Bitmap.createBitmap(120, 180, Bitmap.Config.ARGB_8888);
		assertTrue(HitiChunkUtility.GetMaskFromFile(strSaved, readBack, GS_COLOR));
		assertEquals(GS_COLOR, readBack.getPixel(108, 12));
		assertEquals(0, readBack.getPixel(60, 50));
	}

	@Test
	public void addPhotoButtonsCarryTheSlotIndexAndLinkedSlotsTakeOnePhoto() throws Exception
	{
		String strRed = Photo("red.png", Color.RED);
		CollageView view = Build("IMG_PRINGO/vcollage/c02/c02.xml", new ArrayList<String>(Arrays.asList(strRed, strRed, strRed)), true);
		final int[] clicked = { -1 };
		view.SetAddPhotoImageButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button's view id is the index of its slot.
				clicked[0] = v.getId();
			}
		});
		view.findViewById(2).performClick();
		assertEquals(2, clicked[0]);

		// slots 1 and 2 are one group of a linked template
		assertTrue(view.IsPhotoActionConnection());
		// Changing slot 1 to blue also turns its linked slot blue, at x 315 and x 885 on row 1420,
		// while the point (600,500) outside the group stays red.
		assertEquals(0, view.ChangeEditPhoto(1, Photo("blue.png", Color.BLUE)));
		assertEquals(Color.BLUE, Pixel(view, 315, 1420));
		assertEquals(Color.BLUE, Pixel(view, 885, 1420));
		assertEquals(Color.RED, Pixel(view, 600, 500));

		// With nothing selected yet, the last selected index gives no draw view; index 3 is past
		// the three slots.
		assertNull(view.GetDrawView(view.GetLastSelectDrawView()));
		assertNull(view.GetDrawView(3));
	}

	@Test
	public void slotsSavedAsXmlComeBackWhereTheUserMovedThem() throws Exception
	{
		String strRed = Photo("red.png", Color.RED);
		ArrayList<String> photos = new ArrayList<String>(Arrays.asList(strRed, strRed));
		CollageView view = Build("IMG_PRINGO/vcollage/c01/c01.xml", photos, true);
		assertFalse(view.HaveGSMask());
		// the fine "right" button moves by view pixels: 30 here is 300 output pixels
		view.GetDrawView(0).SetEditPhotoGarnishTrans(30, 0);
		// After the shift, (100,400) at the left of the moved slot shows the white background.
		assertEquals(Color.WHITE, Pixel(view, 100, 400));

		ArrayList<String> xmls = new ArrayList<String>();
		for(int i = 0; i < view.GetDrawViewNumbers(); i++)
			xmls.add(new File(m_Folder.getRoot(), i + ".xml").getAbsolutePath());
		// One XML file per slot, named by its index.
		assertTrue(view.SaveGarnish2XML(xmls));

		CollageView restored = Build("IMG_PRINGO/vcollage/c01/c01.xml", photos, false);
		// Built without loading photos, the restored view shows the shift again, and the unmoved
		// points are red.
		assertEquals(0, restored.LoadAllLastEditPhoto(xmls));
		assertEquals(Color.WHITE, Pixel(restored, 100, 400));
		assertEquals(Color.RED, Pixel(restored, 600, 400));
		assertEquals(Color.RED, Pixel(restored, 100, 1300));

		new File(xmls.get(1)).delete();
		CollageView broken = Build("IMG_PRINGO/vcollage/c01/c01.xml", photos, false);
		// With the second slot's XML file deleted, the load returns 97 instead of 0.
		assertEquals(97, broken.LoadAllLastEditPhoto(xmls));
	}
}
