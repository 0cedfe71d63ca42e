/*
 * Shows the device's photo albums as a list of square thumbnails and returns the album the user
 * picks to the calling activity. onCreate reads the intent through GetBundle. If a newly detected
 * photo path arrived, it exits at once. Otherwise onResume checks NFC and, in the right print
 * mode, ReLoadThumbnail clears four parallel lists and hands them to an AlbumLoader. The loader's
 * BeforeLoadFinish and LoadFinish hooks give the photo IDs to AlbumAdapter, set the row count and
 * attach the adapter. The adapter, the loader and SelectAlbum all index the same lists by row
 * position, and Exit stops the adapter and loader before finishing.
 */
package com.evreza.pringo3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evreza.nfc.utility.NFCInfo;
import com.evreza.nfc.utility.NfcListener;
import com.evreza.ui.cacheadapter.viewholder.AlbumViewHolder;
import com.evreza.ui.cacheadapter.viewholder.BaseViewHolder;
import com.evreza.ui.drawview.garnishitem.PathLoader.ThumbnailLoader;
import com.evreza.utility.ImageAdapter;
import com.evreza.utility.LogBuffer;
import com.evreza.utility.LogManager;
import com.evreza.utility.Verify;
import com.evreza.utility.time.PhotoDetectReciver;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlbumActivity extends Activity
{
    /**
     * Loader for the current reload. ReLoadThumbnail stops and replaces it, and Exit stops it.
     */
    private AlbumLoader m_AlbumLoader = null;

    /**
     * Parallel lists indexed by row position: album name, album ID, thumbnail photo path and photo
     * ID. SetItem, SetImageView, GetPhotoID and SelectAlbum all read the same position from them,
     * so they must stay the same length.
     */
    private ArrayList<String> m_strAlbumNameList = null;
    private ArrayList<String> m_strAlbumIDList = null;
    private ArrayList<String> m_strPhotoPathList = null;
    private ArrayList<Long> m_lPhotoIDList = null;

    private ListView m_AlbumListView = null;

    private AlbumAdapter m_AlbumAdapter = null;

    /**
     * Row count reported to the adapter. ReLoadThumbnail resets it to 0 and LoadFinish sets it, so
     * the list is empty while a load runs.
     */
    private int m_iTotalThumbnail = 0;

    private ImageButton m_BackButton = null;
    private TextView m_TitleTextView = null;

    private ProgressBar m_ProgressBar = null;

    private int m_iScreenWidth = 0;
    private int m_iItemSize = 0;

    /**
     * Filled by the CheckNFC callback in onResume, then read in onResume, onPause and SelectAlbum.
     * It stays null until that callback runs.
     */
    NFCInfo mNFCInfo = null;

    // Where to album
    String m_ToWhere = "";
    // BUNDLE_MSG_TO_WHERE

    String mAlbumPID = "";

    /**
     * Set by GetBundle when the activity was started for a newly detected photo. While it is
     * non-null, onCreate exits, and onResume clears it instead of loading albums.
     */
    private String m_strNewPhotoPath = null;

	private String TAG = this.getClass().getSimpleName();
	private LogManager LOG = null;

	LogBuffer m_LogFile = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	m_LogFile = new LogBuffer(this, "AlbumActivity.txt");
    	m_LogFile.AddAndSave("onCreate");
        setContentView(R.layout.activity_album);
        m_LogFile.AddAndSave("onCreate after setContentView");
        
        LOG = new LogManager(0);
		LOG.i(TAG, "onCreate AlbumActivity");        

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        m_iScreenWidth = dm.widthPixels;
        // Thumbnails are a fifth of the screen width, so a 1080 px screen gives 216 px squares.
        m_iItemSize = m_iScreenWidth/5;

        m_TitleTextView = (TextView) findViewById(R.id.m_TitleTextView);
        String strTitle = (String)getResources().getText(R.string.AlbumActivity_m_TitleTextView);
        m_TitleTextView.setText(strTitle);

        m_BackButton = (ImageButton) findViewById(R.id.m_BackButton);
        m_BackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackButtonClicked(v);
            }
        });

        m_ProgressBar = (ProgressBar) findViewById(R.id.loadThumbnailProgressBar);
        m_ProgressBar.setVisibility(View.VISIBLE);
        m_ProgressBar.setIndeterminate(true);

        // This must run before the check at the end of onCreate, because it is what sets
        // m_strNewPhotoPath.
        GetBundle();

        m_strAlbumNameList = new ArrayList<String>();
        m_strAlbumIDList = new ArrayList<String>();
        m_strPhotoPathList = new ArrayList<String>();
        m_lPhotoIDList = new ArrayList<Long>();

        m_AlbumListView = (ListView) findViewById(R.id.listAlbum);
        m_AlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SelectAlbum(position);
            }
        });

        m_LogFile.AddAndSave("onCreate before new AlbumAdapter");
        // The adapter is created here but not attached; LoadFinish attaches it once the lists are
        // filled.
        m_AlbumAdapter = new AlbumAdapter(this, ImageAdapter.Type.Album);

        // Started for a newly detected photo: leave straight away
        if(m_strNewPhotoPath != null){
        	m_LogFile.AddAndSave("onCreate before Exit");
        	// Uses result code 31, the same code SelectAlbum returns, and passes an intent built
        	// from the new photo path.
        	Exit(31, PhotoDetectReciver.ToNewPhotoDetectAlbum(this, m_strNewPhotoPath));
        }
        
        m_LogFile.AddAndSave("onCreate finished");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LOG.i("onStart()", "AlbumActivity");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Lets getIntent return the newest intent, though GetBundle only parses extras in
        // onCreate.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LOG.i("onResume()", "AlbumActivity");
        
        m_LogFile.AddAndSave("onResume");

        if(m_strNewPhotoPath != null)
        {
            m_strNewPhotoPath = null;
        }
        else{
	        m_LogFile.AddAndSave("onResume before NFCInfo.CheckNFC");
	        // mNFCInfo is read on the next lines, so this relies on GetNfcData having set it by
	        // the time CheckNFC returns.
	        NFCInfo.CheckNFC(new NfcListener(), this, new NFCInfo.INfcPreview()
	        {
	            @Override
	            public void GetNfcData(NFCInfo mNFCInfo)
	            {
	                AlbumActivity.this.mNFCInfo = mNFCInfo;
	            }

	            @Override
	            public boolean IsStop()
	            {
	                return false;
	            }
	        });
	        m_LogFile.AddAndSave("onResume after NFCInfo.CheckNFC");
	        
	        LOG.i("onResume()", "mPrintMode:"+mNFCInfo.mPrintMode);
	
	        // Only the NormalMain and PassNFCData modes reload the albums; other modes keep
	        // whatever the list already shows.
	        if(mNFCInfo.mPrintMode == Verify.PrintMode.NormalMain
	                || mNFCInfo.mPrintMode == Verify.PrintMode.PassNFCData)
	        {
	            m_ProgressBar.setVisibility(View.VISIBLE);
	            m_ProgressBar.setIndeterminate(true);
	            m_LogFile.AddAndSave("onResume after ReLoadThumbnail");
	            
	            ReLoadThumbnail();
	        }
        }
        m_LogFile.AddAndSave("onResume Finished");
    }

    @Override
    protected void onPause()
    {
        // Foreground dispatch is turned off before super.onPause runs.
        NFCInfo.disableForegroundDispatch(mNFCInfo, this);
        super.onPause();
        LOG.i("onPause()", "AlbumActivity");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LOG.i("onStop()", "AlbumActivity");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LOG.i("onDestroy", "AlbumActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.i("onActivityResult", "AlbumActivity");
    }

    public void onBackButtonClicked(View view)
    {
        LOG.i(TAG, "onActivityResult m_ToWhere="+m_ToWhere);
        // From the cloud album path, back returns RESULT_OK; from any other path it returns
        // RESULT_CANCELED. Both send an empty intent.
        if(m_ToWhere.equals(MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString()))
        {
            Exit(Activity.RESULT_OK, null);
        }
        else
        {
            Exit(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The system back key takes the same route, so both exits behave the same.
        onBackButtonClicked(null);
    }

    void GetBundle()
    {
        LOG.i(TAG, "getIntent= "+ getIntent());
        if(getIntent() != null)
        {
            // A new photo path takes priority. The early return skips the extras, so m_ToWhere and
            // mAlbumPID stay empty.
            m_strNewPhotoPath = PhotoDetectReciver.PhotoDetectGetBundle(getIntent());

            if(m_strNewPhotoPath != null)
                return;

            Bundle bundle = getIntent().getExtras();

            if(bundle != null)
            {
                // Where to album
                m_ToWhere = bundle.getString("BUNDLE_MSG_TO_WHERE");
                mAlbumPID = bundle.getString("BUNDLE_MSG_CLOUD_ALBUM_PID");

                // Check m_ToWhere
                if(m_ToWhere == null)
                    m_ToWhere = "";

                // A missing extra becomes an empty string, so the later equals and isEmpty calls
                // on these fields do not throw.
                if(mAlbumPID == null)
                {
                    mAlbumPID = "";
                }
            }

            LOG.i(TAG, "m_ToWhere: "+m_ToWhere);
            LOG.i(TAG, "mAlbumPID: "+mAlbumPID);
        }
    }

    void Exit(int iResult ,Intent intent)
    {
        LOG.i(TAG, "Exit iResult"+iResult);

        try
        {
            // The adapter is detached before it is stopped, so the list stops asking it for rows.
            m_AlbumListView.setAdapter(null);

            if(m_AlbumAdapter != null)
            {
                m_AlbumAdapter.Stop();
                m_AlbumAdapter = null;
            }

			if(m_AlbumLoader != null)
			{
				m_AlbumLoader.Stop();
                m_AlbumLoader = null;
			}
        }
        catch (Exception e)
        {
            LOG.i("Error","Exit");
            e.printStackTrace();
        }

        // send result
        if(intent == null)
           intent = new Intent();
        setResult(iResult, intent);
        finish();
    }

    void ReLoadThumbnail()
    {
        try
        {
            // After Exit the adapter is null, so a late onResume does not start a new load.
            if(m_AlbumAdapter == null)
            {
                return;
            }
            else
            {
                // Stop
                if(m_AlbumLoader != null)
                {
                    m_AlbumLoader.Stop();
                    m_AlbumLoader = null;
                }

                // Load Thumbnails
                LOG.i("ReLoadThumbnail", "AlbumActivity");
                m_LogFile.AddAndSave("ReLoadThumbnail()");
                // The adapter is detached and the count reset to 0 while the lists are emptied, so
                // no row reads a stale or missing index.
                m_AlbumListView.setAdapter(null);

                m_strAlbumNameList.clear();
                m_strAlbumIDList.clear();
                m_strPhotoPathList.clear();
                m_lPhotoIDList.clear();

                m_iTotalThumbnail = 0;

                m_LogFile.AddAndSave("ReLoadThumbnail() before new AlbumLoader");
                m_AlbumLoader = new AlbumLoader(this);

                if(m_AlbumLoader != null)
                {
            		m_LogFile.AddAndSave("ReLoadThumbnail() before before LoadAlbum");
                    m_AlbumLoader.LoadAlbum(m_strAlbumNameList, m_strAlbumIDList, m_strPhotoPathList, m_lPhotoIDList);
            		m_LogFile.AddAndSave("ReLoadThumbnail() before before execute");

                    // Results come back through BeforeLoadFinish and LoadFinish in AlbumLoader.
                    m_AlbumLoader.execute("");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        m_LogFile.AddAndSave("ReLoadThumbnail() finished");
    }

    /**
     * Binds ImageAdapter's row hooks to the activity's lists and sizes. SetHodler builds a row,
     * SetItem sets its text, SetImageView loads its thumbnail, and SetTotalCount and GetPhotoID
     * report the row count and IDs.
     */
    class AlbumAdapter extends ImageAdapter
    {
        public AlbumAdapter(Context context, ImageAdapter.Type mType)
        {
            super(context, mType);
        }

        /**
         * Inflates a new item_album view, stores its three child views in the holder and sizes
         * them. The image is an m_iItemSize square, and the text is a third of the screen width,
         * for example 360 px on a 1080 px screen.
         */
        public View SetHodler(LayoutInflater inflater , BaseViewHolder holder)
        {
            AlbumViewHolder albumHolder = (AlbumViewHolder)holder;
            View convertView = inflater.inflate(R.layout.item_album, null);

            albumHolder.m_HolderImageView = (ImageView) convertView.findViewById(R.id.m_AlbumImageView);
            albumHolder.m_HolderImageView.getLayoutParams().height = m_iItemSize;
            albumHolder.m_HolderImageView.getLayoutParams().width = m_iItemSize;

            albumHolder.m_CheckView = (ImageView) convertView.findViewById(R.id.m_AlbumCheckImageView);
            albumHolder.m_AlbumTextView = (TextView) convertView.findViewById(R.id.m_AlbumTextView);
            albumHolder.m_AlbumTextView.setWidth(m_iScreenWidth/3);

            return convertView;
        }

        public void SetItem(BaseViewHolder holder)
        {
            // Item
            AlbumViewHolder albumHolder = (AlbumViewHolder)holder;
            // The holder's ID is the row position, and it is reused as the ID of each child view.
            int iPosition = albumHolder.m_iID;
            albumHolder.m_CheckView.setId(iPosition);
            albumHolder.m_AlbumTextView.setId(iPosition);
            albumHolder.m_HolderImageView.setId(iPosition);

            // Rows past the end of the name list keep their previous text instead of throwing.
            if(iPosition < m_strAlbumNameList.size())
            {
                albumHolder.m_AlbumTextView.setText(m_strAlbumNameList.get(iPosition));
            }
        }

        public void SetImageView(BaseViewHolder holder)
        {
            // Thumbnail
            int iPosition = holder.m_iID;

            Picasso
                    .with(AlbumActivity.this)
                    .load(Uri.parse("file://" + m_strPhotoPathList.get(iPosition)))
                    .resize(m_iItemSize, m_iItemSize)
                    .centerCrop()
                    .placeholder(R.drawable.default_picture)
                    .noFade()
                    .into(holder.m_HolderImageView, new AlbumCallBack(holder));
        }

        public int SetTotalCount()
        {
            return m_iTotalThumbnail;
        }

        public long GetPhotoID(int iPosition)
        {
            return m_lPhotoIDList.get(iPosition);
        }

        /**
         * onSuccess does nothing; on a load error the holder is handed to PenddingReflash from
         * ImageAdapter.
         */
        class AlbumCallBack implements Callback
        {
            BaseViewHolder holder = null;

            public AlbumCallBack(BaseViewHolder mholder)
            {
                holder = mholder;
            }

            @Override
            public void onSuccess()
            {

            }

            @Override
            public void onError()
            {
                PenddingReflash(holder);
            }
        }
    }

    /**
     * ThumbnailLoader is built with two null arguments. Its two hooks push the load results back
     * into the activity's progress bar, adapter and list.
     */
    class AlbumLoader extends ThumbnailLoader
    {
        public AlbumLoader(Context context)
        {
            super(context, null, null);
        }

        public void LoadFinish()
        {
        	m_LogFile.AddAndSave("AlbumLoader LoadFinish()!");

            // The progress bar is hidden even if the adapter was already released by Exit.
            m_ProgressBar.setVisibility(View.GONE);

            if(m_AlbumAdapter != null)
            {
                // The row count comes from the name list. The cache is cleared so no rows from an
                // earlier load are reused, and the adapter is attached again after ReLoadThumbnail
                // detached it.
                m_iTotalThumbnail = m_strAlbumNameList.size();
                m_AlbumAdapter.ClearCache();
                m_AlbumAdapter.notifyDataSetChanged();
                
            	m_LogFile.AddAndSave("AlbumLoader LoadFinish() before setAdapter");
                m_AlbumListView.setAdapter(m_AlbumAdapter);
            }
        }

        public void BeforeLoadFinish()
        {
        	m_LogFile.AddAndSave("AlbumLoader BeforeLoadFinish()!");

            if(m_AlbumAdapter != null)
            {
                // Hands the photo ID list and the error drawable to the adapter before the rows
                // are shown.
                m_AlbumAdapter.SetImageData(m_lPhotoIDList, R.drawable.default_error_picture);

            	m_LogFile.AddAndSave("AlbumLoader BeforeLoadFinish() SetImageData");
            }
        }
    }

    /**
     * Called with the clicked row position, which indexes the name and ID lists.
     */
    void SelectAlbum(int iPosition)
    {
        LOG.i("BUNDLE_MSG_ALBUM_NAME", m_strAlbumNameList.get(iPosition));
        LOG.i("BUNDLE_MSG_ALBUM_ID", m_strAlbumIDList.get(iPosition));

        Intent mIntent= new Intent();

        // The NFC mode is changed in place from NFC to PassNFCData, so the packed data carries
        // PassNFCData.
        if(mNFCInfo.mPrintMode == Verify.PrintMode.NFC){
            mNFCInfo.mPrintMode = Verify.PrintMode.PassNFCData;
        }

        // Album name and ID go onto the intent directly, while the NFC data and the cloud fields
        // go in this bundle, which putExtras merges in afterwards.
        Bundle mBundle = NFCInfo.PackNFCData(mNFCInfo);
        mIntent.putExtra("BUNDLE_MSG_ALBUM_NAME", m_strAlbumNameList.get(iPosition));
        mIntent.putExtra("BUNDLE_MSG_ALBUM_ID", m_strAlbumIDList.get(iPosition));

        // On the cloud album path the destination is sent back, and the album PID only when it is
        // non-empty.
        if(m_ToWhere.equals(MemberActivity.MEMBER_ACTIVITY_LOAD_PATH.GO_TO_CLOUD_ALBUM.toString()))
        {
            LOG.i(TAG, "SelectAlbum ToWhere= "+m_ToWhere);
            mBundle.putString("BUNDLE_MSG_TO_WHERE", m_ToWhere);
            if(!mAlbumPID.isEmpty())
            {
                mBundle.putString("BUNDLE_MSG_CLOUD_ALBUM_PID", mAlbumPID);
            }
        }

        mIntent.putExtras(mBundle);
        Exit(31 ,mIntent);
    }
}
