/*
 * Drives one DrawView through the edit screen's work and checks the rendered print, using a
 * 1200x800 print area at view scale 2, so 600x400 view units centred in an 800x800 view with the
 * print area's top left at view (100, 200). setUp stacks a white background item and a red photo
 * item (saved to disk so it has a file path), and every test adds items, strokes or touches on top
 * and renders with GetEditPhoto. Touch feeds synthetic events straight into onTouchEvent, so mode
 * setters must run before the touches they affect. Helpers Solid and CountColor build flat bitmaps
 * and count exact pixel matches.
 */
package com.evreza.ui.drawview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.evreza.ImageFilter.ImageFilter;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.plugins.drawer.QRCodeDrawer;
import com.evreza.plugins.drawer.TextDrawer;
import com.evreza.ui.drawview.garnishitem.GarnishItem;
import com.evreza.ui.drawview.garnishitem.parser.GarnishItemXMLCreator;
import com.evreza.utility.FileUtility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The edit canvas as PictureEditActivity drives it: a 1200x800 print area shown at view scale 2
 * (600x400 view units) in an 800x800 view, a white background and a red photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewTest
{
	/**
	 * Print size in pixels; with VIEW_SCALE 2 the canvas is 600x400 view units.
	 */
	private static final int PRINT_W = 1200, PRINT_H = 800;
	private static final float VIEW_SCALE = 2f;

	private Context m_Context;
	private DrawView m_DrawView;
	private String m_strPhotoPath;

	@Before
	public void setUp()
	{
		// A fresh view and a fresh photo file are built before every test, so no test sees
		// another's items.
		m_Context = RuntimeEnvironment.getApplication();
		m_DrawView = NewDrawView();

		Bitmap background = Solid(PRINT_W, PRINT_H, Color.WHITE);
		// Type 0 item placed at the view centre; a positive id means AddGarnish accepted it.
		assertTrue(m_DrawView.AddGarnish(background, Center(), 0, null, 0) > 0);

		m_strPhotoPath = FileUtility.GetSDAppRootPath(m_Context) + "/photo.png";
		Bitmap photo = Solid(PRINT_W, PRINT_H, Color.RED);
		assertTrue(FileUtility.SaveBitmap(m_strPhotoPath, photo, Bitmap.CompressFormat.PNG));
		GarnishItem gi = new GarnishItem(m_Context, 1);
		// InitUIView returns 0 on success; the photo item is type 1 and spans the whole 1200x800
		// print area at scale 2.
		assertEquals(0, gi.InitUIView(photo, Center(), VIEW_SCALE, "file://" + m_strPhotoPath, 2));
		m_DrawView.AddGarnish(gi);
	}

	private DrawView NewDrawView()
	{
		DrawView view = new DrawView(m_Context);
		// Canvas is 1200/2 by 800/2 = 600x400 view units inside an 800x800 view; SetViewScale must
		// follow so view and print coordinates relate by a factor of 2.
		assertEquals(0, view.InitDrawView(PRINT_W / VIEW_SCALE, PRINT_H / VIEW_SCALE, 800, 800, false, 1200, 1800));
		view.SetViewScale(VIEW_SCALE);
		return view;
	}

	private PointF Center()
	{
		// The window centre; the filter-mode test shows it at view x 400 for this 800-wide view.
		return new PointF(m_DrawView.GetViewWindowCenterX(), m_DrawView.GetViewWindowCenterY());
	}

	private static Bitmap Solid(int w, int h, int color)
	{
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	private Bitmap Render()
	{
		// Renders at full print size; false keeps GS items in the output, as the GS test contrasts
		// with true.
		BitmapMonitorResult bmr = m_DrawView.GetEditPhoto(PRINT_W, PRINT_H, false);
		assertTrue(bmr.IsSuccess());
		return bmr.GetBitmap();
	}

	/**
	 * Exact colour match, so anti-aliased edge pixels of text are not counted; callers use
	 * thresholds for that reason.
	 */
	private static int CountColor(Bitmap bmp, Rect rect, int color)
	{
		int n = 0;
		for(int y = rect.top; y < rect.bottom; y++)
			for(int x = rect.left; x < rect.right; x++)
				if(bmp.getPixel(x, y) == color)
					n++;
		return n;
	}

	@Test
	public void photoFillsThePrintAreaAtPrintSize()
	{
		Bitmap out = Render();
		assertEquals(PRINT_W, out.getWidth());
		assertEquals(Color.RED, out.getPixel(5, 5));
		assertEquals(Color.RED, out.getPixel(PRINT_W - 5, PRINT_H - 5));
		// The 400-unit-high print area sits in the 800-unit view with (800 - 400) / 2 = 200 units
		// above it.
		assertEquals(200f, m_DrawView.GetBoundY(), 0.01f);
	}

	@Test
	public void textItemDrawsItsLettersWhereItIsPlaced()
	{
		TextDrawer td = new TextDrawer(m_Context);
		td.setText("HI");
		td.setTextColor(Color.BLUE);
		td.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80);
		// The bitmap is sized by the drawer before drawing, so the rendered text fits it exactly.
		Bitmap bm = Bitmap.createBitmap(td.getBitmapWidth(), td.getBitmapHeight(), Bitmap.Config.ARGB_8888);
		td.drawBitmap(bm);

		// centred at print point (300, 200): view (100 + 150, 200 + 100)
		GarnishItem gi = new GarnishItem(m_Context, 3);
		// Type 3 item placed at view (250, 300), i.e. print ((250 - 100) * 2, (300 - 200) * 2) =
		// (300, 200).
		assertEquals(0, gi.InitUIView(bm, new PointF(250, 300), VIEW_SCALE, null, 0));
		m_DrawView.AddGarnish(gi);

		Bitmap out = Render();
		// A box the size of the text bitmap around print (300, 200), where the letters should
		// land.
		Rect around = new Rect(300 - bm.getWidth() / 2, 200 - bm.getHeight() / 2, 300 + bm.getWidth() / 2, 200 + bm.getHeight() / 2);
		assertTrue(CountColor(out, around, Color.BLUE) > 100);
		// The lower-right quarter of the print, far from the text, must stay free of blue.
		assertEquals(0, CountColor(out, new Rect(700, 400, 1200, 800), Color.BLUE));
		// Adding an item marks the canvas as edited.
		assertTrue(m_DrawView.IsEdit());
	}

	@Test
	public void qrItemDrawsItsFinderPatternAtTheCorner() throws Exception
	{
		// Encoding at width and height 1 makes zxing return the matrix at one cell per module with
		// its quiet zone, so the drawer's MODULE_SIZE sets the drawn size.
		QRCodeDrawer qr = new QRCodeDrawer(m_Context, new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 1, 1), Color.BLACK, null);
		Bitmap bm = Bitmap.createBitmap(qr.getBitmapWidth(), qr.getBitmapHeight(), Bitmap.Config.ARGB_8888);
		qr.drawBitmap(bm);
		long lID = m_DrawView.AddGarnish(bm, Center(), 4, null, 0);
		// The type passed to AddGarnish is kept on the item found by its id.
		assertEquals(4, m_DrawView.GetGarnishItem(lID).GetType());

		Bitmap out = Render();
		// The item sits at the view centre, so its top left in print pixels is half the leftover
		// width and height.
		int iLeft = (PRINT_W - bm.getWidth()) / 2, iTop = (PRINT_H - bm.getHeight()) / 2;
		// Samples are taken at m / 2 inside a module so they fall on the module's middle, not its
		// edges.
		int m = QRCodeDrawer.MODULE_SIZE;
		// quiet zone white, then the 7-module finder: dark ring, light ring, dark core
		assertEquals(Color.WHITE, out.getPixel(iLeft + 2 * m, iTop + 2 * m));
		assertEquals(Color.BLACK, out.getPixel(iLeft + 4 * m + m / 2, iTop + 4 * m + m / 2));
		assertEquals(Color.WHITE, out.getPixel(iLeft + 5 * m + m / 2, iTop + 5 * m + m / 2));
		assertEquals(Color.BLACK, out.getPixel(iLeft + 7 * m + m / 2, iTop + 7 * m + m / 2));
	}

	@Test
	public void gsItemGoesToTheMaskAndStaysOffThePrintPhoto()
	{
		// Only type 6 items count as GS items; the setUp background and photo do not.
		assertFalse(m_DrawView.HaveGSGarnish());
		m_DrawView.AddGarnish(Solid(200, 200, Color.BLACK), Center(), 6, null, 0);
		assertTrue(m_DrawView.HaveGSGarnish());

		// With true the GS item is left out, so the print centre stays red.
		Bitmap print = m_DrawView.GetEditPhoto(PRINT_W, PRINT_H, true).GetBitmap();
		assertEquals(Color.RED, print.getPixel(600, 400));
		Bitmap saved = Render();
		// The default render (false) draws the black GS square over the centre.
		assertTrue(saved.getPixel(600, 400) != Color.RED);
		// The mask holds only GS items: opaque under the square at the centre, transparent at
		// (100, 100) far from it.
		Bitmap mask = m_DrawView.GetGSGarnish(PRINT_W, PRINT_H, true).GetBitmap();
		assertEquals(0xff, Color.alpha(mask.getPixel(600, 400)));
		assertEquals(0, Color.alpha(mask.getPixel(100, 100)));
	}

	@Test
	public void editSavedAsXmlIsRestored() throws Exception
	{
		// The photo's filter is set after its view-scale bitmap is backed up, in that order.
		GarnishItem photo = m_DrawView.GetEditPhotoGarnishItem();
		photo.SetBackUpViewScaleBitmap();
		photo.SetFilter(ImageFilter.IMAGE_FILTER_TYPE.IMAGE_FILTER_TYPE_GRAY1.toString());

		// Stamp type 3 in compose group 77, at view (200, 350) = print ((200 - 100) * 2, (350 -
		// 200) * 2) = (200, 300).
		long lStamp = m_DrawView.AddGarnish(Solid(100, 50, Color.GREEN), new PointF(200, 350), 3, null, 0, 77L);
		GarnishItem stamp = m_DrawView.GetGarnishItem(lStamp);
		// Scale 2 makes the 100x50 stamp 200x100 print pixels; the 90 degree turn makes it 100
		// wide and 200 high.
		stamp.SetScale(2f);
		stamp.SetDegree(90f);
		Bitmap before = Render();

		String strFolder = FileUtility.GetSDAppRootPath(m_Context) + "/temp";
		// Items are written to the folder before the XML, which then names them; a 0 return means
		// that step worked.
		assertEquals(0, m_DrawView.SaveNonORGPathGarnishItam(strFolder));
		assertTrue(m_DrawView.SaveGarnish2XML(strFolder + "/PRINGO_EDIT.xml"));

		ArrayList<GarnishItem> list = GarnishItemXMLCreator.ReadGarnishXML(new FileInputStream(strFolder + "/PRINGO_EDIT.xml"), m_Context, PRINT_W, PRINT_H);
		// Background, photo and stamp come back in layer order, so index 1 is the photo and index
		// 2 the stamp.
		assertEquals(3, list.size());
		GarnishItem restored = list.get(2);
		assertEquals(lStamp, restored.GetID());
		assertEquals(77L, restored.GetComposeID());
		assertEquals(90f, restored.GetDegree(), 0.01f);
		assertEquals("IMAGE_FILTER_TYPE_GRAY1", list.get(1).GetFilter());

		// A second view built with the same settings proves the XML alone rebuilds the picture.
		DrawView view = NewDrawView();
		view.AddGarnish(list);
		Bitmap after = view.GetEditPhoto(PRINT_W, PRINT_H, false).GetBitmap();
		// Points on the background corner, inside and beside the stamp and on the open photo must
		// match the first render exactly.
		for(int[] p : new int[][] { { 5, 5 }, { 200, 300 }, { 300, 300 }, { 900, 600 } })
			assertEquals(before.getPixel(p[0], p[1]), after.getPixel(p[0], p[1]));
		// the stamp stands upright after 90 degrees: 100 print px wide, 200 high, centred at (200, 300)
		assertEquals(Color.GREEN, after.getPixel(200, 210));
		// 210 and 390 are 90 above and below the centre 300, inside the 200-high stamp; x 270 is
		// 70 right of 200, outside its 50 half-width.
		assertEquals(Color.GREEN, after.getPixel(200, 390));
		assertTrue(after.getPixel(270, 300) != Color.GREEN);
		// the photo comes back grey (its filter), not red
		int iGrey = after.getPixel(900, 600);
		// Equal red and blue channels show the grey filter was applied, since the original photo
		// has blue 0.
		assertEquals(Color.red(iGrey), Color.blue(iGrey));
	}

	@Test
	public void deleteTakesTheWholeComposeGroupAndLayersSwap()
	{
		// Touches select items only in garnish mode.
		m_DrawView.SetMode(DrawView.MODE_GARNISH);
		long lA = m_DrawView.AddGarnish(Solid(100, 100, Color.GREEN), new PointF(300, 400), 3, null, 0, 5L);
		// A and B share compose group 5 though B is a GS item; C has no group.
		long lB = m_DrawView.AddGarnish(Solid(100, 100, Color.BLUE), new PointF(500, 400), 6, null, 0, 5L);
		long lC = m_DrawView.AddGarnish(Solid(100, 100, Color.YELLOW), new PointF(400, 300), 3, null, 0);

		// A down and up at A's view position selects A without moving it.
		Touch(MotionEvent.ACTION_DOWN, 300, 400);
		Touch(MotionEvent.ACTION_UP, 300, 400);
		assertEquals(lA, m_DrawView.GetFocusGarnish().GetID());
		assertTrue(m_DrawView.CanGarnishMoveUpLayer());
		// A is the lowest of the added items, with only the background and photo beneath, so it
		// cannot go down.
		assertFalse(m_DrawView.CanGarnishMoveDownLayer());
		// true moves the focused item up one layer, after which it has an item below it.
		m_DrawView.SwapGarnishLayer(true);
		assertTrue(m_DrawView.CanGarnishMoveDownLayer());

		// Deleting the focused stamp removes every item of its compose group, so B goes with A
		// while C stays.
		m_DrawView.DeleteStampGarnish();
		assertNull(m_DrawView.GetGarnishItem(lA));
		assertNull(m_DrawView.GetGarnishItem(lB));
		assertNotNull(m_DrawView.GetGarnishItem(lC));
	}

	@Test
	public void brushStrokeBecomesARegionAndABitmap()
	{
		m_DrawView.SetMode(DrawView.MODE_BRUSH);
		// Brush type 0 is the one later queried with HaveBrush(0), GetBrushRegion(0) and
		// GetBrushBitmap(..., 0).
		m_DrawView.SetBrushType(0);
		m_DrawView.SetBrushColor(Color.BLUE);
		m_DrawView.SetBrushSize(10f);
		// A straight horizontal stroke from view (200, 400) to (300, 400).
		Touch(MotionEvent.ACTION_DOWN, 200, 400);
		Touch(MotionEvent.ACTION_MOVE, 300, 400);
		Touch(MotionEvent.ACTION_UP, 300, 400);

		assertTrue(m_DrawView.HaveBrush(0));
		assertFalse(m_DrawView.HaveBrush(1));
		Rect bounds = m_DrawView.GetBrushRegion(0).getBounds();
		assertEquals(200, bounds.left);
		// Rect bounds are exclusive on the right, so 301 means the region includes x 300, the
		// stroke's end.
		assertEquals(301, bounds.right);
		Bitmap dst = Bitmap.createBitmap(140, 40, Bitmap.Config.ARGB_8888);
		// The 140x40 target is read from view origin (180, 380), so its pixel (70, 20) is view
		// (250, 400), the middle of the stroke.
		m_DrawView.GetBrushBitmap(dst, 180, 380, 0);
		assertEquals(Color.BLUE, dst.getPixel(70, 20));

		// ClearBrush empties the brush regions, so type 0 reports none afterwards.
		m_DrawView.ClearBrush();
		assertFalse(m_DrawView.HaveBrush(0));
	}

	@Test
	public void rotateWithContentTurnsTheCanvasAndKeepsThePhotoCovering()
	{
		assertFalse(m_DrawView.IsVertical());
		// Returns 0 on success; the 1200x800 canvas turns upright and the photo item is rotated by
		// 90 degrees with it.
		assertEquals(0, m_DrawView.Rotate90WithContent());
		assertTrue(m_DrawView.IsVertical());
		assertEquals(90f, m_DrawView.GetEditPhotoGarnishItem().GetDegree(), 0.01f);

		// After the turn the print is rendered 800 wide and 1200 high; both corners red show the
		// photo still covers it.
		Bitmap out = m_DrawView.GetEditPhoto(PRINT_H, PRINT_W, false).GetBitmap();
		assertEquals(Color.RED, out.getPixel(5, 5));
		assertEquals(Color.RED, out.getPixel(PRINT_H - 5, PRINT_W - 5));
	}

	@Test
	public void rollerStampsColourAndGSPiecesAlongTheStroke()
	{
		m_DrawView.SetMode(DrawView.MODE_ROLLER);
		// Roller type 2 is the one queried below; method 0 gives the even spacing checked by the
		// loop.
		m_DrawView.SetRollerType(2);
		m_DrawView.SetRollerMethod(0);
		// Index 0 holds the colour piece and index 1 the GS piece, matching the last argument of
		// GetRollerBitmap.
		m_DrawView.AddRoller(Solid(20, 20, Color.MAGENTA), 0);
		m_DrawView.AddRoller(Solid(20, 20, Color.BLACK), 1);
		Touch(MotionEvent.ACTION_DOWN, 200, 400);
		Touch(MotionEvent.ACTION_MOVE, 300, 400);
		Touch(MotionEvent.ACTION_UP, 300, 400);

		assertTrue(m_DrawView.HaveRoller(2));
		// The largest piece added is 20x20, so the maximum size is 20.
		assertEquals(20f, m_DrawView.GetMaxRollerSize(2), 0.01f);
		Rect bounds = m_DrawView.GetRollerRegion(2).getBounds();
		assertEquals(200, bounds.left);
		// The region runs from the stroke start at 200 to its end at 300, the right edge being
		// exclusive.
		assertEquals(300, bounds.right - 1);
		Bitmap colour = Bitmap.createBitmap(120, 20, Bitmap.Config.ARGB_8888);
		// Read from view origin (190, 390), so colour x 10 is view 200 and x 110 is view 300, at
		// the pieces' centre row.
		m_DrawView.GetRollerBitmap(colour, 190, 390, 0);
		// a piece every 20 px from 200 to 300
		for(int x = 10; x <= 110; x += 20)
			assertEquals(Color.MAGENTA, colour.getPixel(x, 10));
		Bitmap gs = Bitmap.createBitmap(120, 20, Bitmap.Config.ARGB_8888);
		// GS pieces go to their own layer; gs x 50 is view 240, where a 20-px piece lies.
		m_DrawView.GetRollerBitmap(gs, 190, 390, 1);
		assertEquals(0xff, Color.alpha(gs.getPixel(50, 10)));

		// ClearRoller drops every roller stroke, so type 2 reports none afterwards.
		m_DrawView.ClearRoller();
		assertFalse(m_DrawView.HaveRoller(2));
	}

	@Test
	public void draggingThePhotoInFilterModeMovesItAndAsksForNewThumbnails()
	{
		// An array so the anonymous listener can change the count.
		final int[] iFilterMode = { 0 };
		m_DrawView.SetDrawViewListener(new DrawViewListener()
		{
			@Override public void OnZoomStart(float f) {}
			@Override public void OnZoomEnd(float f) {}
			@Override public void OnFocusGarnish() {}
			@Override public void OnMissFocusGarnish() {}
			@Override public void OnGSGarnishMode() {}
			@Override public void OnRollerMode() {}
			@Override public void OnBorderMode() {}
			@Override public void OnFilterMode() { iFilterMode[0]++; }
			@Override public void OnColorGarnishMode() {}
			@Override public void OnBrushMode() {}
			@Override public void OnIDPhotoMode(android.graphics.Matrix m) {}
		});
		// Filter mode makes a drag move the photo item instead of selecting items.
		m_DrawView.SetMode(DrawView.MODE_FILTER);
		Touch(MotionEvent.ACTION_DOWN, 400, 400);
		// The drag moves 30 right and 10 down from the view centre (400, 400).
		Touch(MotionEvent.ACTION_MOVE, 430, 410);
		Touch(MotionEvent.ACTION_UP, 430, 410);

		// The listener is told once for the whole drag.
		assertEquals(1, iFilterMode[0]);
		// The photo's centre follows the finger: 400 + 30 = 430.
		assertEquals(430f, m_DrawView.GetEditPhotoGarnishItem().GetX(), 0.01f);
		assertTrue(m_DrawView.IsEdit());
	}

	private void Touch(int iAction, float fX, float fY)
	{
		// Down and event time are the same moment; the drawing code sees each call as a fresh
		// single-pointer event.
		long t = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(t, t, iAction, fX, fY, 0);
		m_DrawView.onTouchEvent(event);
		// MotionEvent.obtain takes from a shared pool, so each event is handed back once the view
		// is done with it.
		event.recycle();
	}
}
