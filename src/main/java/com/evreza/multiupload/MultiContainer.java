/*
 * Keeps the selected photos (path and media id) in memory, shows them through ContainerAdapter in
 * the screen's horizontal list and keeps the select-all box in step. Every change goes through
 * Changed(), which redraws the list, sets the box from the screen's IsAllSelected and calls the
 * screen's Refresh. The list reaches storage only through SaveSelection, and Refresh overwrites it
 * from storage, so unsaved changes are lost. SetListener must come before CreateContainer, because
 * nearly every method calls the listener.
 */
package com.evreza.multiupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evreza.ui.horizontallistview.HorizontalListView;
import com.evreza.debug.DebugLog;
import com.evreza.utility.LogManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The tray of photos picked for a cloud album upload: a horizontal list of thumbnails (each with
 * a delete button) and a select-all box, both given by the screen through ContainerInterface.
 * The selection spans albums: it is restored from storage when the tray is made and written back
 * by SaveSelection, where MultiUpload reads it.
 */
public class MultiContainer
{
	/** What the screen provides and is told. */
	public interface ContainerInterface
	{
		/**
		 * Edge length in pixels for thumbnails; zero or less makes getView use 100.
		 */
		int SetIdeaSize();

		HorizontalListView SetContainerListView();

		CheckBox SetSellAllButton();

		View SetBorderItemView(LayoutInflater inflater);

		BorderViewHolder SetBorderHolder(View view, BorderViewHolder holder);

		InputStream SetDefaultErrorPhoto();

		/** A photo was picked (true) or put back (false); iPosition is its grid position. */
		void SelectDone(boolean bSelect, int iPosition);

		/**
		 * Receives the selected ids in picking order and decides whether the select-all box is
		 * ticked.
		 */
		boolean IsAllSelected(ArrayList<Long> selectIDList);

		/** The select-all box was ticked. */
		void SelectAll();

		/** The tray is ready, with the stored selection. */
		void InitialDone();

		/** The selection changed. */
		void Refresh();
	}

	/** The views of one tray item. */
	public static class BorderViewHolder
	{
		public ImageView m_DefaultImageView = null;
		public ImageView m_HolderImageView = null;
		public ProgressBar m_ProgressBar = null;
		public ImageButton m_DelButton = null;
	}

	private final Context m_Context;
	private ContainerInterface m_Listener = null;
	private HorizontalListView m_ListView = null;
	private CheckBox m_SelectAllCheckBox = null;
	private ContainerAdapter m_Adapter = null;
	private Bitmap m_ErrorPhoto = null;
	/**
	 * Kept in picking order; entries are matched by media id in IndexOf, but by path in
	 * RemoveUploadItem.
	 */
	private ArrayList<UploadPhotoInfo> m_SelectList = new ArrayList<UploadPhotoInfo>();

	private static final String TAG = "MultiContainer";
	private LogManager LOG = new LogManager(DebugLog.UPLOAD_CLOUD_ALBUM_DEBUG_LOG);

	public MultiContainer(Context context)
	{
		m_Context = context;
	}

	public void SetListener(ContainerInterface listener)
	{
		m_Listener = listener;
	}

	/** Shows the tray and the select-all box with the stored selection, then InitialDone. */
	public void CreateContainer()
	{
		m_SelectList = UploadPhotoInfo.Load(m_Context);

		InputStream errorStream = m_Listener.SetDefaultErrorPhoto();
		// The stream is decoded once and the bitmap is reused as every item's placeholder and
		// error image; the stream is not closed here.
		if(errorStream != null) m_ErrorPhoto = BitmapFactory.decodeStream(errorStream);

		m_Adapter = new ContainerAdapter();
		m_ListView = m_Listener.SetContainerListView();
		m_ListView.setAdapter(m_Adapter);
		m_ListView.setVisibility(View.VISIBLE);

		m_SelectAllCheckBox = m_Listener.SetSellAllButton();
		m_SelectAllCheckBox.setVisibility(View.VISIBLE);
		m_SelectAllCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ticking only notifies the screen, which supplies the photos through
				// SelectAll(paths, ids). Unticking clears every pick at once, including picks from
				// other albums.
				if(m_SelectAllCheckBox.isChecked())
				{
					m_Listener.SelectAll();
				}
				else
				{
					m_SelectList.clear();
					Changed();
				}
			}
		});

		// Called last, after the list and the box exist, so the screen can already call SelectAll
		// or SelectPhoto from this callback.
		m_Listener.InitialDone();
	}

	public void SaveSelection()
	{
		UploadPhotoInfo.Save(m_Context, m_SelectList);
	}

	/** Takes the stored selection again (an upload removes what it sent) and redraws. */
	public void Refresh()
	{
		m_SelectList = UploadPhotoInfo.Load(m_Context);
		Changed();
	}

	public void CleanContainer()
	{
		// Detaching the adapter stops the list from reading m_SelectList; the stored selection is
		// left untouched.
		if(m_ListView != null) m_ListView.setAdapter(null);
		m_Adapter = null;
		m_SelectList.clear();
	}

	/** Adds every photo of the list that is not picked yet, in list order. */
	public void SelectAll(ArrayList<String> strPathList, ArrayList<Long> lIDList)
	{
		// Walks by id index, so strPathList must have at least as many entries as lIDList. Ids
		// already picked are skipped, so a second call adds nothing; for example, ids [5, 7] with
		// 7 already picked add only 5.
		for(int i = 0 ; i < lIDList.size() ; i++)
		{
			if(!SelectedContain(lIDList.get(i))) m_SelectList.add(new UploadPhotoInfo(strPathList.get(i), lIDList.get(i)));
		}
		Changed();
	}

	/** Picks the photo, or puts it back when it is picked already. */
	public void SelectPhoto(String strPath, long lID, int iPosition)
	{
		// A second tap on the same id unpicks it; iPosition is only passed on to the screen.
		int iIndex = IndexOf(lID);
		if(iIndex >= 0)
		{
			m_SelectList.remove(iIndex);
			m_Listener.SelectDone(false, iPosition);
		}
		else
		{
			m_SelectList.add(new UploadPhotoInfo(strPath, lID));
			m_Listener.SelectDone(true, iPosition);
		}
		Changed();
	}

	public boolean SelectedContain(Long lID)
	{
		return lID != null && IndexOf(lID) >= 0;
	}

	/** Takes an uploaded photo (by its path) out of the tray. */
	public void RemoveUploadItem(String strPath)
	{
		for(int i = 0 ; i < m_SelectList.size() ; i++)
		{
			// Only the first entry with this path is removed.
			if(m_SelectList.get(i).m_strPath.equals(strPath))
			{
				m_SelectList.remove(i);
				break;
			}
		}
		Changed();
	}

	private int IndexOf(long lID)
	{
		for(int i = 0 ; i < m_SelectList.size() ; i++)
		{
			if(m_SelectList.get(i).m_lID == lID) return i;
		}
		return -1;
	}

	private ArrayList<Long> SelectIDList()
	{
		ArrayList<Long> list = new ArrayList<Long>();
		for(UploadPhotoInfo info : m_SelectList) list.add(info.m_lID);
		return list;
	}

	private void Changed()
	{
		if(m_Adapter != null) m_Adapter.notifyDataSetChanged();
		// The box is set from the screen's verdict every time, so it follows deletions and partial
		// picks. setChecked does not fire the click listener above, so this cannot trigger
		// SelectAll.
		if(m_SelectAllCheckBox != null) m_SelectAllCheckBox.setChecked(m_Listener.IsAllSelected(SelectIDList()));
		m_Listener.Refresh();
	}

	/** The tray's thumbnails, newest pick last. */
	class ContainerAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return m_SelectList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_SelectList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return m_SelectList.get(position).m_lID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			final BorderViewHolder holder;
			if(view == null)
			{
				view = m_Listener.SetBorderItemView(LayoutInflater.from(m_Context));
				// The screen fills the holder from the inflated item, and the code below uses the
				// progress bar, both image views and the delete button without checking them.
				holder = m_Listener.SetBorderHolder(view, new BorderViewHolder());
				view.setTag(holder);
			}
			else
			{
				holder = (BorderViewHolder) view.getTag();
			}

			final UploadPhotoInfo info = m_SelectList.get(position);
			// The listener is bound again on every getView because rows are reused. It removes by
			// object, so it takes out exactly this entry even if positions shift before the tap.
			holder.m_DelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_SelectList.remove(info);
					Changed();
				}
			});

			int iSize = m_Listener.SetIdeaSize();
			holder.m_ProgressBar.setVisibility(View.VISIBLE);
			if(m_ErrorPhoto != null) holder.m_DefaultImageView.setImageBitmap(m_ErrorPhoto);
			// Loads from a file URI built from the path, crops it to a square of the screen's size
			// (100 when none is given) and uses the fallback bitmap as the error image; both
			// callbacks hide the spinner.
			Picasso.with(m_Context)
					.load(Uri.parse("file://" + info.m_strPath))
					.resize(iSize > 0 ? iSize : 100, iSize > 0 ? iSize : 100)
					.centerCrop()
					.error(new BitmapDrawable(m_Context.getResources(), m_ErrorPhoto))
					.into(holder.m_HolderImageView, new Callback()
					{
						@Override
						public void onSuccess()
						{
							holder.m_ProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onError()
						{
							holder.m_ProgressBar.setVisibility(View.GONE);
						}
					});
			return view;
		}
	}
}
