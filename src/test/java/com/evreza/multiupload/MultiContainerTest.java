/*
 * Drives MultiContainer through a Screen listener that answers with this test's list view,
 * select-all box and an album of two photos, and appends each callback of interest to m_Calls as
 * text. The tests compare that list's toString, so they check both the order and the arguments of
 * the callbacks. Create must run after setUp, because the container takes the list view and box
 * from the listener during CreateContainer, and the tests expect both to be visible afterwards.
 * The stored selection goes through UploadPhotoInfo.Save and Load on the activity, so a test can
 * seed it before a container exists and a second container can read it back.
 */
package com.evreza.multiupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evreza.pringo3.R;
import com.evreza.ui.horizontallistview.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The upload tray: picking, select all, and the stored selection that spans albums. */
@RunWith(RobolectricTestRunner.class)
public class MultiContainerTest
{
	private Activity m_Activity;
	private HorizontalListView m_ListView;
	private CheckBox m_AllBox;
	private MultiContainer m_Container;
	/**
	 * Callbacks in arrival order: "initial" from InitialDone, and "true:0" or "false:0" style
	 * entries from SelectDone.
	 */
	private final List<String> m_Calls = new ArrayList<String>();
	/**
	 * The album's photos, index-aligned with m_IDs: position 0 is path a with id 10, position 1 is
	 * path b with id 11.
	 */
	private final ArrayList<String> m_Paths = new ArrayList<String>(Arrays.asList("/p/a.jpg", "/p/b.jpg"));
	private final ArrayList<Long> m_IDs = new ArrayList<Long>(Arrays.asList(10L, 11L));

	/** Answers like GalleryActivity.MultiContainerListener for an album of two photos. */
	private class Screen implements MultiContainer.ContainerInterface
	{
		@Override public int SetIdeaSize() { return 50; }
		@Override public HorizontalListView SetContainerListView() { return m_ListView; }
		@Override public CheckBox SetSellAllButton() { return m_AllBox; }
		@Override public View SetBorderItemView(LayoutInflater inflater) { return inflater.inflate(R.layout.item_multi_sel, null); }

		@Override
		public MultiContainer.BorderViewHolder SetBorderHolder(View v, MultiContainer.BorderViewHolder holder)
		{
			// Looks the views up in the given item view, so they are found only if v was inflated
			// from item_multi_sel as SetBorderItemView does.
			holder.m_DefaultImageView = (ImageView) v.findViewById(R.id.DefaultBorderImageView);
			holder.m_HolderImageView = (ImageView) v.findViewById(R.id.BorderImageView);
			holder.m_ProgressBar = (ProgressBar) v.findViewById(R.id.BorderProgressBar);
			holder.m_DelButton = (ImageButton) v.findViewById(R.id.m_DelImageButton);
			return holder;
		}

		@Override public InputStream SetDefaultErrorPhoto() { return null; }
		/**
		 * Records picked-or-not and position, for example "true:1" when the photo at position 1 is
		 * picked.
		 */
		@Override public void SelectDone(boolean bSelect, int iPosition) { m_Calls.add(bSelect + ":" + iPosition); }
		/**
		 * Compares sizes only, so any two selected ids count as all selected for this two-photo
		 * album.
		 */
		@Override public boolean IsAllSelected(ArrayList<Long> ids) { return ids.size() == m_IDs.size(); }
		/**
		 * The select-all box routes back here, and this hands the album's full path and id lists
		 * to the container that is current at that moment.
		 */
		@Override public void SelectAll() { m_Container.SelectAll(m_Paths, m_IDs); }
		@Override public void InitialDone() { m_Calls.add("initial"); }
		@Override public void Refresh() { }
	}

	@Before
	public void setUp()
	{
		m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_ListView = new HorizontalListView(m_Activity);
		// Both views start GONE so the first test can see that CreateContainer makes them visible.
		m_ListView.setVisibility(View.GONE);
		m_AllBox = new CheckBox(m_Activity);
		m_AllBox.setVisibility(View.GONE);
	}

	/**
	 * Each call replaces m_Container, which Screen.SelectAll uses, so the listener always drives
	 * the latest container.
	 */
	private MultiContainer Create()
	{
		m_Container = new MultiContainer(m_Activity);
		m_Container.SetListener(new Screen());
		m_Container.CreateContainer();
		return m_Container;
	}

	@Test
	public void pickingTogglesAndTheSelectionIsKeptAcrossAlbums()
	{
		// Seeds the stored selection with a photo from another album (id 99) before any container
		// is created.
		ArrayList<UploadPhotoInfo> stored = new ArrayList<UploadPhotoInfo>();
		stored.add(new UploadPhotoInfo("/other/x.jpg", 99));
		UploadPhotoInfo.Save(m_Activity, stored);

		MultiContainer container = Create();
		assertEquals("[initial]", m_Calls.toString());
		assertEquals(View.VISIBLE, m_ListView.getVisibility());
		assertEquals(View.VISIBLE, m_AllBox.getVisibility());
		// The container loads the stored selection when it is created, so id 99 counts as selected
		// even though it is not in this album.
		assertTrue(container.SelectedContain(99L));

		container.SelectPhoto("/p/a.jpg", 10, 0);
		container.SelectPhoto("/p/b.jpg", 11, 1);
		// The third call repeats photo a, so it unpicks it and is reported as false:0.
		container.SelectPhoto("/p/a.jpg", 10, 0);
		assertEquals("[initial, true:0, true:1, false:0]", m_Calls.toString());
		assertFalse(container.SelectedContain(10L));
		// Two tray items remain, which matches 99 and 11 after a was removed.
		assertEquals(2, m_ListView.getAdapter().getCount());

		container.SaveSelection();
		// CleanContainer comes after SaveSelection, so the next Create must get its state from
		// storage and not from this container.
		container.CleanContainer();
		assertTrue(Create().SelectedContain(11L));
		// The saved list holds the two remaining entries, 99 and 11.
		assertEquals(2, UploadPhotoInfo.Load(m_Activity).size());
	}

	@Test
	public void selectAllBoxAddsAndClearsAndUploadedItemsLeave()
	{
		MultiContainer container = Create();
		// b is picked first, so select all only has to add a without adding b twice.
		container.SelectPhoto("/p/b.jpg", 11, 1);

		// performClick toggles the box to checked and runs its click listener, which reaches
		// SelectAll through Screen.
		m_AllBox.performClick();
		assertTrue(container.SelectedContain(10L));
		// The count is two, not three, because b is not added again.
		assertEquals(2, m_ListView.getAdapter().getCount());
		assertTrue(m_AllBox.isChecked());

		// Removing an uploaded photo drops it from the selection by path; with one of two left,
		// IsAllSelected fails and the box is unticked.
		container.RemoveUploadItem("/p/a.jpg");
		assertFalse(container.SelectedContain(10L));
		assertFalse(m_AllBox.isChecked());

		// The box is set checked first, so the following performClick toggles it off.
		m_AllBox.setChecked(true);
		m_AllBox.performClick(); // untick
		// Unticking select all empties the tray.
		assertEquals(0, m_ListView.getAdapter().getCount());
	}
}
