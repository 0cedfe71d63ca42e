package com.evreza.libactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.evreza.HitiChunk.HitiChunk;
import com.evreza.HitiChunk.HitiChunkUtility;
import com.evreza.bitmapmanager.BitmapMonitor;
import com.evreza.bitmapmanager.BitmapMonitorResult;
import com.evreza.prinfan.R;
import com.evreza.pringo3.PrinterActivity;
import com.evreza.trace.GlobalVariable_UserInfo;
import com.evreza.ui.dragslidingdrawer.DragSlidingDrawer;
import com.evreza.ui.drawview.DrawView;
import com.evreza.ui.drawview.garnishitem.PathLoader.LoadFinishListener;
import com.evreza.utility.FileUtility;
import com.evreza.utility.LogManager;
import java.util.ArrayList;

public class PictureEditActivity extends Activity
{
	/**
	 * Supplies the bitmaps for SaveImage, which recycles each one after use. getGSGarnish is
	 * called only when haveGSGarnish returns true.
	 */
	interface ISaveImage
	{
		BitmapMonitorResult	getEditPhoto( );

		boolean				haveGSGarnish( );

		BitmapMonitorResult	getGSGarnish( );
	}

	interface IPreparePhoto
	{
		int getSelectedCopies( );
	}

	// Parameters
	String			m_strSaveFolder			= null;
	private AlertDialog m_WaitingHintDialog = null;


	String		m_strEditFile		= null;
	Uri			m_EditFileUri		= null;

	AlertDialog	m_SavePictureHintDialog = null;

	// Resource
	int				m_iGarnishItemSize					= 0;
	DragSlidingDrawer	m_SlidingDrawer						= null;
	Bitmap			m_bpDefaultGarnishCatalogPicture	= null;
	LinearLayout	m_GarnishCatalogGridViewLinearLayout	= null;
	GarnishCatalogGridView				m_GarnishCatalogGridView				= null;
	GarnishCatalogAdapter	m_GarnishCatalogAdapter				= null;
	ArrayList<String>		m_strGarnishCatalogPathList			= null;

	int				m_iSelectGarnishCatalog				= -1;
	int				m_iGarnishCatalogItemSize			= 0;

	AssetManager	m_AssetManager						= null;

	DrawView		m_EditDrawView						= null;

	private GlobalVariable_UserInfo	m_GVUserInfo;
	LogManager						LOG;

	class PreparePrintPicture extends AsyncTask<Void, String, Bundle>
	{
		IPreparePhoto callBack;

		PreparePrintPicture(IPreparePhoto callBack)
		{
			this.callBack = callBack;
		}

		@Override
		protected Bundle doInBackground(Void... params)
		{
			// Global user state is restored before the print bundle is built.
			m_GVUserInfo.RestoreGlobalVariable( );

			int iPrintCount;
			iPrintCount = callBack.getSelectedCopies();
			LOG.e( "m_PrintCountSpinner", String.valueOf( iPrintCount ) );

			return PreparePrintPictureBundle( iPrintCount );
		}

		// 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
		@Override
		protected void onPostExecute( Bundle bundle )
		{
			if( m_WaitingHintDialog != null )
				m_WaitingHintDialog.dismiss( );

			// A null bundle means the print picture could not be created and is reported as out of
			// memory.
			if( bundle != null )
			{
				Intent intent = new Intent( getApplicationContext( ), PrinterActivity.class );
				intent.putExtras( bundle );

				startActivityForResult( intent, 19 );
			}
			else
			{
				String strMessage = getString( R.string.CREATE_BITMAP_OUT_OF_MEMORY );
				ShowGetBitmapErrorAlertDialog( strMessage );
			}
		}

		@Override
		public void onProgressUpdate( String... progress )
		{

		}
	};

	// Save bitmap
	class SaveImage extends AsyncTask<Void, String, String>
	{
		ISaveImage callBack;

		SaveImage(ISaveImage callBack)
		{
			this.callBack = callBack;
		}

		protected String doInBackground(Void... v)
		{
			String strEditFileName = FileUtility.ChangeFileExt( FileUtility.GetFileName( m_strEditFile ), ".png" );
			strEditFileName = FileUtility.GetNewName( strEditFileName, "HITI_EDIT" );
			String strEditFile = m_strSaveFolder + "/" + strEditFileName;

			// Prepare
			FileUtility.CreateFolder( m_strSaveFolder );

			// Now get original bitmap
			BitmapMonitor.TrySystemGC( );
			BitmapMonitorResult bpmr = callBack.getEditPhoto();
			// Fail
			if( bpmr.IsSuccess( ) == false )
				return bpmr.GetError( PictureEditActivity.this );
			Bitmap bpToSavePictureFile = bpmr.GetBitmap( );

			// Save picture
			Uri uri = FileUtility.SavePhoto( PictureEditActivity.this, strEditFile, bpToSavePictureFile, Bitmap.CompressFormat.PNG );

			if( uri == null )
				return getString( R.string.SAVE_FILE_ERROR );
			// The URI is set only after a successful save, and onPostExecute offers sharing only
			// when it is set.
			m_EditFileUri = uri;

			// Release edit picture bitmap
			bpToSavePictureFile.recycle( );
			BitmapMonitor.TrySystemGC( );

			// Save HiTi chunk
			if( callBack.haveGSGarnish() )
			{
				bpmr = callBack.getGSGarnish();

				if( bpmr.IsSuccess( ) == false )
					return bpmr.GetError( PictureEditActivity.this );

				Bitmap bpToChunk = bpmr.GetBitmap( );

				// The chunk is appended to the PNG file already written above, so this must run
				// after SavePhoto.
				HitiChunkUtility.AddHiTiChunk( strEditFile, bpToChunk, HitiChunk.ChunkType.PNG );

				// Release garnish chunk bitmap
				bpToChunk.recycle( );
				BitmapMonitor.TrySystemGC( );
			}

			LOG.i( "Save complete", strEditFile );

			// A null result means success. Any other value is an error message to show.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Cancel dialog
			m_SavePictureHintDialog.dismiss( );

			// Tell drawview was not edit
			m_EditDrawView.SetEdit( false );

			// Has error
			if( result != null )
				ShowGetBitmapErrorAlertDialog( result );
			// Success
			else
			{
				if( m_EditFileUri != null )
					ShowSharePhotoAlertDialog( );
			}
		}

		@Override
		public void onProgressUpdate(String... progress)
		{
		}
	}

	public class GarnishCatalogAdapter extends BaseAdapter
	{
		public static final int					CATCH_BITMAP_SIZE	= 64;
		public static final int					PENDDING_SIZE		= 64;
		ReflashImage		m_ReflashThread		= null;
		ArrayList<Integer>	m_IDGroup			= null;
		ArrayList<Bitmap>	m_BitmapGroup		= null;
		ArrayList<ViewHolder> m_PenddingGroup	= null;
		boolean				m_boCancel			= false;

		private LayoutInflater mInflater;

		public GarnishCatalogAdapter()
		{
			mInflater = (LayoutInflater) PictureEditActivity.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

			m_IDGroup = new ArrayList<Integer>( );
			m_BitmapGroup = new ArrayList<Bitmap>( );
			m_PenddingGroup = new ArrayList<ViewHolder>( );
		}

		@Override
		public int getCount( )
		{
			return m_strGarnishCatalogPathList.size( );
		}

		@Override
		public Object getItem( int position )
		{
			return position;
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent )
		{
			final ViewHolder holder;
			if( convertView == null )
			{
				holder = new ViewHolder( );
				convertView = mInflater.inflate( R.layout.item_garnish_catalog, parent, false );
				holder.imageview = (ImageView) convertView.findViewById( R.id.GarnishCatalogImageView );
				holder.imageview.getLayoutParams( ).height = m_iGarnishCatalogItemSize;
				holder.imageview.getLayoutParams( ).width = m_iGarnishCatalogItemSize;
				holder.checkview = (ImageView) convertView.findViewById( R.id.GarnishCatalogCheckImageView );
				holder.checkview.getLayoutParams( ).height = m_iGarnishCatalogItemSize;
				holder.checkview.getLayoutParams( ).width = m_iGarnishCatalogItemSize;
				holder.progressBar = (ProgressBar) convertView.findViewById( R.id.GarnishCatalogProgressBar );
				holder.progressBar.setVisibility( View.VISIBLE );
				convertView.setTag( holder );
			}
			else
			{
				holder = (ViewHolder) convertView.getTag( );
				holder.progressBar.setVisibility( View.VISIBLE );
			}
			holder.checkview.setOnClickListener( new View.OnClickListener( )
			{

				@Override
				public void onClick( View v )
				{
					GarnishCatalogAdapter.this.SelectGarnishCatalog( v );
				}
			} );
			holder.imageview.setOnClickListener( new View.OnClickListener( )
			{

				@Override
				public void onClick( View v )
				{
					GarnishCatalogAdapter.this.SelectGarnishCatalog( v );
				}
			} );
			// The view id is the list position. SelectGarnishCatalog uses getId() to index
			// m_strGarnishCatalogPathList, so both clickable views must carry it.
			holder.checkview.setId( position );
			holder.imageview.setId( position );
			holder.imageview.setTag( holder.checkview );

			holder.checkview.setVisibility( View.INVISIBLE );
			// Only the position equal to m_iSelectGarnishCatalog shows the check mark. Its initial
			// value of -1 matches no position.
			if( m_iSelectGarnishCatalog == position )
			{
				holder.checkview.setVisibility( View.VISIBLE );
			}
			holder.id = position;
			try
			{
				// On a cache hit the bitmap is shown at once. On a miss the default picture is
				// shown with the spinner until the queued load finishes.
				if( !m_IDGroup.contains( holder.id ) )
				{
					holder.imageview.setImageBitmap( m_bpDefaultGarnishCatalogPicture );
					PenddingReflash( holder );
				}
				else
				{
					holder.imageview.setImageBitmap( m_BitmapGroup.get(
							m_IDGroup.indexOf( holder.id ) ) );
					holder.progressBar.setVisibility( View.GONE );
				}
			}
			catch( Exception e )
			{
				LOG.i( "Error", "ReflashImage" );
				e.printStackTrace( );
			}
			return convertView;
		}

		void PenddingReflash( ViewHolder holder )
		{
			if( m_boCancel )
			{
				return;
			}
			if( m_PenddingGroup.size( ) > PENDDING_SIZE )
			{
				// The queue holds at most PENDDING_SIZE + 1 holders (65); once it is over the
				// limit the oldest request is dropped before the new one is added, so fast
				// scrolling keeps only recent positions.
				m_PenddingGroup.remove( 0 );
				LOG.i( "PenddingReflash", "Remove " + String.valueOf( m_PenddingGroup.get( 0 ).id ) );
			}
			m_PenddingGroup.add( holder );
			LOG.i( "PenddingReflash", "Add " + String.valueOf( holder.id ) );
			// Only one ReflashImage runs at a time. A new task starts here only when none exists
			// or the last one has finished; otherwise the running task picks up the queue head in
			// its onPostExecute.
			if( m_ReflashThread == null || m_ReflashThread.getStatus( ) == AsyncTask.Status.FINISHED )
			{
				m_ReflashThread = new ReflashImage( m_PenddingGroup.get( 0 ).id,
						m_PenddingGroup.get( 0 ) );
				m_ReflashThread.execute( );
			}
			if( m_ReflashThread.getStatus( ) == AsyncTask.Status.RUNNING )
			{
				LOG.i( "PenddingReflash", "Running" );
			}
		}

		void SelectGarnishCatalog( View view )
		{
			int id = view.getId( );
			CreateGarnish( m_strGarnishCatalogPathList.get( id ) );
			m_SlidingDrawer.setVisibility( View.VISIBLE );

			// Lift the closed drawer so the garnish items can be seen
			if( !m_SlidingDrawer.isOpened( ) )
			{
				// Raises the drawer by two and a half garnish items above its handle. For example,
				// a handle top of 800 and an item size of 100 give an offset of 550.
				m_SlidingDrawer.SetTopOffset( (int) ( m_SlidingDrawer.getHandle( ).getTop( ) - m_iGarnishItemSize * 2.5 ) );
			}
			m_GarnishCatalogAdapter.notifyDataSetChanged( );
		}

		class ReflashImage extends AsyncTask<Object, String, Bitmap>
		{
			private ViewHolder	m_holder	= null;
			public int			m_ID		= 0;
			int					m_iResult	= 0;

			public ReflashImage(int id, ViewHolder holder)
			{
				m_holder = holder;
				m_ID = id;
				m_iResult = 0;
			}

			@Override
			protected Bitmap doInBackground( Object... arg0 )
			{
				BitmapMonitorResult bpmResult;
				Bitmap bp = null;
				if( !isCancelled( ) )
				{
					try
					{
						if( m_boCancel
								|| m_strGarnishCatalogPathList.size( ) <= m_ID
								|| m_strGarnishCatalogPathList.size( ) == 0 )
							return null;

						// Catalog paths come either from SD card files or from the app's assets.
						// Each kind needs its own way to open the bitmap.
						if( FileUtility.IsFromSDCard( PictureEditActivity.this,
								m_strGarnishCatalogPathList.get( m_ID ) ) )
						{
							bpmResult = BitmapMonitor.CreateBitmap( m_strGarnishCatalogPathList.get( m_ID ), false );
							if( !bpmResult.IsSuccess( ) )
							{
								m_iResult = bpmResult.GetResult( );
								return bp;
							}
						}
						else
						{
							bpmResult = BitmapMonitor.CreateBitmap( m_AssetManager.open( m_strGarnishCatalogPathList.get( m_ID ) ), false );
							if( !bpmResult.IsSuccess( ) )
							{
								m_iResult = bpmResult.GetResult( );
								return bp;
							}
						}
						bp = bpmResult.GetBitmap( );
					}
					catch( Exception e )
					{
						// Any exception, such as a missing asset, is reported through the same
						// result code path as a failed CreateBitmap.
						m_iResult = 97;
						e.printStackTrace( );
					}
				}
				return bp;
			}

			@Override
			protected void onPostExecute( Bitmap result )
			{
				// A failed load shows the error dialog and returns before starting the next queued
				// load.
				if( m_iResult != 0 )
				{
					ShowGetBitmapErrorAlertDialog( BitmapMonitorResult.GetError( PictureEditActivity.this, m_iResult ) );
					return;
				}
				if( m_boCancel )
				{
					return;
				}
				// The holder may have been recycled for another position while the bitmap loaded.
				// A stale result is neither shown nor cached, and the holder stays queued so it is
				// loaded again under its current id.
				if( m_ID == m_holder.id )
				{
					if( result != null )
					{
						m_holder.imageview.setImageBitmap( result );
						m_holder.progressBar.setVisibility( View.GONE );
						// m_BitmapGroup and m_IDGroup are parallel lists: the bitmap for an id
						// sits at the same index as the id. Evict from both together to keep them
						// aligned. The cache holds at most CATCH_BITMAP_SIZE + 1 entries (65).
						if( m_BitmapGroup.size( ) > CATCH_BITMAP_SIZE )
						{
							m_BitmapGroup.remove( 0 );
							m_IDGroup.remove( 0 );
						}
						m_BitmapGroup.add( result );
						m_IDGroup.add( m_ID );
						m_PenddingGroup.remove( m_holder );
					}
				}
				// Chains the next load from the queue head, so the queue drains one bitmap at a
				// time.
				if( m_PenddingGroup.size( ) > 0 )
				{
					m_ReflashThread = new ReflashImage( m_PenddingGroup.get( 0 ).id,
							m_PenddingGroup.get( 0 ) );
					m_ReflashThread.execute( );
				}
				else
				{
					LOG.i( "onPostExecute", "m_PenddingGroup < 0" );
				}
			}

			@Override
			public void onProgressUpdate( String... progress )
			{

			}
		}

		class ViewHolder
		{
			int			id;
			ImageView	imageview;
			ImageView	checkview;
			ProgressBar	progressBar;
		}
	}

	class GarnishCatalogLoadFinishListener extends LoadFinishListener
	{
		@Override
		public void LoadFinish( )
		{
			// The container is made exactly wide enough for every item, for example 120 × 10 =
			// 1200 px. With columns of one item width, the grid then lays out as a single
			// horizontal row.
			LinearLayout.LayoutParams layPara = new LinearLayout.LayoutParams( m_iGarnishCatalogItemSize * m_strGarnishCatalogPathList.size( ), LinearLayout.LayoutParams.MATCH_PARENT );
			m_GarnishCatalogGridViewLinearLayout.setLayoutParams( layPara );

			m_GarnishCatalogGridView.setAdapter( m_GarnishCatalogAdapter );
			m_GarnishCatalogAdapter.notifyDataSetChanged( );

			// Default show first item
			if( m_strGarnishCatalogPathList.size( ) > 0 )
				CreateGarnish( m_strGarnishCatalogPathList.get(0) );
		}
	};

	class GarnishCatalogGridView extends GridView
	{
		public GarnishCatalogGridView(Context context, int iItemWidth)
		{
			super( context );
			this.setColumnWidth( iItemWidth );
			// Columns are as wide as one item, so the container width decides how many fit per
			// row.
			this.setNumColumns( GridView.AUTO_FIT );
			this.setGravity( Gravity.CENTER );
			this.setSelector( new ColorDrawable( Color.TRANSPARENT ) );
		}
	}

}
