/*
 * Joins a given Wi-Fi network in the background and waits to see which network the device settles
 * on. doInBackground asks WifiConnect to connect, then polls the active connection every three
 * seconds. The loop ends when the device is on the target SSID, is on another SSID for long
 * enough, is disconnected too often, or passes the timeout. It also ends when SetStop or IsStop
 * requests a stop. onPostExecute then calls one of ConnectionStop, ConnectionSuccess or
 * ConnectionFail, which are empty here for subclasses to override along with IsStop.
 */
package com.evreza.utility.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.evreza.utility.LogManager;

public class WifiAutoConnect extends AsyncTask<Void, Integer, Boolean>
{
	/**
	 * Elapsed time is compared in whole seconds after each poll. 30999 ms gives 30 and keeps
	 * going, while 31000 ms gives 31 and fails.
	 */
	public static final int TIMEOUT_ENDURANCE	= 30;	//30 sec
	
	/**
	 * Counted down on each DISCONNECTED poll and never reset, so the eleventh such poll,
	 * consecutive or not, ends in failure.
	 */
	public static final int DISCONNECT_ENDURANCE= 10;
	/**
	 * Counted down on each poll that is connected to another SSID, so the eleventh such poll ends
	 * as success, taken as the user having chosen a different network.
	 */
	public static final int CONNECTED_ENDURANCE = 10;
	// stop auto connect
	private volatile boolean m_boStop = false; 	
	
	// ----- global variable -----
	protected Context			m_Context = null;	
	private String 				m_SSID = "";
	private String 				m_Password = "";
	private WifiConnect 		m_WifiConnect  = null;
	
	private WifiManager wifiManager = null;
	
    protected LogManager LOG =null;
    protected String TAG = "WifiAutoConnect";
    
    /**
     * Constructor
     * @param ctx
     */
    public WifiAutoConnect(Context ctx, String SSID, String password)
    {
		m_Context = ctx;
		m_SSID = SSID;
		m_Password = password;	
		
		LOG = new LogManager(0); 
		wifiManager = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
		m_WifiConnect = new WifiConnect(ctx,wifiManager);
    }

    public void SetStop(boolean b)
	{
		m_boStop = b;	
	}
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		LOG.i(TAG, "Auto Connect m_SSID: " + m_SSID);
		boolean success =  false;
		// A non-empty password is passed as WPA/WPA2; a null or empty one connects as an open network.
		if(m_Password != null && m_Password.length() != 0)
		{
			success		= m_WifiConnect.Connect(m_SSID, m_Password, WifiCipherType.WIFICIPHER_WPA);
		}
		else
		{
			success		= m_WifiConnect.Connect(m_SSID, null, WifiCipherType.WIFICIPHER_NOPASS);
		}		
				
		long start_time = System.currentTimeMillis();
		long now_time = System.currentTimeMillis();
		LOG.d("Wait Connect", m_SSID);
		// auto connect wi-fi		
		if(success)
		{
			int disconnectCount = DISCONNECT_ENDURANCE; 
			int connectedCount = CONNECTED_ENDURANCE; 
			while (!m_boStop)
			{
				ConnectivityManager connManager = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getActiveNetworkInfo();
				if(mWifi!=null)
				{
					LOG.i("mWifi.type()", "type: "+mWifi.getType());	
				}
				// Only an active Wi-Fi network is examined; with no network or another type, the
				// poll just uses up time toward the timeout.
				if(mWifi!=null && mWifi.getType() == ConnectivityManager.TYPE_WIFI)
				{	
					WifiManager wifiManager = (WifiManager) m_Context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo  wifiInfo = wifiManager.getConnectionInfo();
					NetworkInfo.State wifiState = mWifi.getState();
					LOG.i("mWifi.getState()", wifiState.toString());
					if(wifiState==NetworkInfo.State.DISCONNECTED)
					{
						disconnectCount--;
						if(disconnectCount < 0)
						{
							LOG.i("No network", "WifiAutoConnect");
							success = false;
							break;
						}
					}
					if(wifiState==NetworkInfo.State.CONNECTED && wifiInfo.getSSID()!= null &&m_SSID!= null)
					{
						LOG.e("Find network",wifiInfo.getSSID());		
						LOG.e("Compare network",m_SSID);
						// getSSID usually returns the name wrapped in double quotes.
						if(wifiInfo.getSSID().equals("\"" + m_SSID + "\"") || wifiInfo.getSSID().equals(m_SSID))
						{
							LOG.i("Get network", "WifiAutoConnect");
							success = true;
							break;
						}
						else
						{
							connectedCount--;
							if(connectedCount < 0)
							{
								success = true;
								LOG.i("Get network due to user change", "WifiAutoConnect");
								break;
							}
						}
					}
				}
					now_time = System.currentTimeMillis();
					if((now_time - start_time)/1000 > TIMEOUT_ENDURANCE)
					{
						LOG.i("No network due to time out", "WifiAutoConnect");
						success = false;
						break;
					}
					LOG.e("Auto m_boStop",m_boStop+"");						
					// The stop request is checked only after the timeout check, so a timeout on
					// the same pass wins.
					if(m_boStop) // stop requested via SetStop
					{
						break;
					}
					else
					{
						// A true result from the IsStop hook is turned into m_boStop, so
						// onPostExecute reports it as a stop.
						if(IsStop())
						{
							m_boStop = true;
							break;
						}						
					}
					
					try
					{
						
						Thread.sleep(3000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						// An interrupt leaves success as Connect set it, so the task then returns
						// true.
						break;
					}					
			}		
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		LOG.v("onPostExecute m_boStop", String.valueOf(result));
		// A stop request takes precedence over the result and skips both the success and failure
		// hooks.
		if(m_boStop)
		{
			ConnectionStop();
			return;
		}
		// set status
		if(result)
		{
			ConnectionSuccess();
		}
		else
		{
			ConnectionFail();
		}
		LOG.i("onPostExecute",  "WifiAutoConnect end");
	}

	public void ConnectionStop()
	{
	
	}
	
	public void ConnectionSuccess()
	{
	
	}
	
	public void ConnectionFail()
	{
	
	}	
		
	/**
	 * Returns false by default, so unless it is overridden only SetStop or the loop's own exits
	 * end the polling.
	 */
	public boolean IsStop()
	{
		return false;
	}

}
