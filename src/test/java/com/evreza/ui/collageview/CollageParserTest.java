/*
 * Parses collage templates with CollageParser.GetCollageInfoGroup. Shipped templates are named by
 * a relative IMG_PRINGO asset path, and a template written to a temporary folder is named by its
 * absolute path. The asset test reads back the output size, slot count and the layout of the
 * business or greeting card texts. The file test checks the slots, the GS mask path resolved
 * against the file's folder, and that a missing template or a zero width gives null.
 */
package com.evreza.ui.collageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/**
 * Templates read from the assets and from a download on the SD card, with the card texts that
 * CollageActivity hands to the card screens and PictureEditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageParserTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private final Context m_Context = RuntimeEnvironment.getApplication();

	@Test
	public void cardTemplatesGiveTheirTextsAndQRCode()
	{
		CollageInfoGroup withQR = CollageParser.GetCollageInfoGroup(m_Context, "IMG_PRINGO/vbusinesscard/c01/c01.xml");
		assertEquals(1200, withQR.GetPhotoWidth());
		assertEquals(1800, withQR.GetPhotoHeight());
		assertEquals(1, withQR.GetCollageNumbers());
		// A business card template has no greeting card info, and the greeting template below has
		// no business card info.
		assertNull(withQR.GetGreetingCardInfo());
		BusinessCardInfo bci = withQR.GetBusinessCardInfo();
		assertEquals(0, bci.GetQRCodeAlign());
		// Float getters are compared with a delta of 0, so the value must match exactly.
		assertEquals(840f, bci.GetQRCodeLeft(), 0f);
		assertEquals(300, bci.GetQRCodeHeight());
		assertEquals(1100f, bci.GetNameTop(), 0f);
		assertEquals(64, bci.GetNameFontSize());
		assertEquals(0xff202020, bci.GetMISCFontColor());

		// no QR code: PictureEditActivity must see -999 and draw none
		assertEquals(-999, CollageParser.GetCollageInfoGroup(m_Context, "IMG_PRINGO/hbusinesscard/c02/c02.xml")
				.GetBusinessCardInfo().GetQRCodeAlign());

		CollageInfoGroup greeting = CollageParser.GetCollageInfoGroup(m_Context, "IMG_PRINGO/hgreetingcard/c01/c01.xml");
		assertNull(greeting.GetBusinessCardInfo());
		assertEquals(1180f, greeting.GetGreetingCardInfo().GetFromSomeoneLeft(), 0f);
		assertEquals(480f, greeting.GetGreetingCardInfo().GetFromSomeoneTop(), 0f);
		assertEquals(64, greeting.GetGreetingCardInfo().GetToSomeoneFontSize());
	}

	@Test
	public void downloadedTemplateNamesItsPicturesOnTheSDCardAndBrokenOnesGiveNull() throws Exception
	{
		File xml = new File(m_Folder.getRoot(), "c9.xml");
		FileWriter writer = new FileWriter(xml);
		// Two side-by-side 900x1200 slots fill an 1800x1200 collage, and neither has a group
		// attribute.
		writer.write("<collage width=\"1800\" height=\"1200\" gsmask=\"m.png\"><photo left=\"0\" top=\"0\" width=\"900\" height=\"1200\"/>"
				+ "<photo left=\"900\" top=\"0\" width=\"900\" height=\"1200\"/></collage>");
		writer.close();
		CollageInfoGroup group = CollageParser.GetCollageInfoGroup(m_Context, xml.getAbsolutePath());
		assertNotNull(group);
		assertEquals(2, group.GetCollageNumbers());
		// gsmask names a file relative to the template; the result is that name joined onto the
		// XML file's folder.
		assertEquals(m_Folder.getRoot().getAbsolutePath() + "/m.png", group.GetGSMaskPath());
		// photos without a group are groups of their own
		assertNotEquals(group.GetCollageInfo(0).m_iGroup, group.GetCollageInfo(1).m_iGroup);

		// A template path missing from the assets gives null rather than an exception.
		assertNull(CollageParser.GetCollageInfoGroup(m_Context, "IMG_PRINGO/vcollage/c99/c99.xml"));
		writer = new FileWriter(xml);
		// Rewriting the same file with width 0 also gives null.
		writer.write("<collage width=\"0\" height=\"1200\"></collage>");
		writer.close();
		assertNull(CollageParser.GetCollageInfoGroup(m_Context, xml.getAbsolutePath()));
	}
}
