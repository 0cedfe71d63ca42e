/*
 * Start cancels any earlier request, posts the region and optional coordinates from a new thread,
 * and schedules a main-thread timeout. Whichever of reply and timeout arrives first while m_iRound
 * still equals the value Start captured advances the round and reaches the listener, so at most
 * one callback fires per Start. Stop also advances the round, so late replies and timeouts compare
 * unequal and are dropped. m_iRound, m_Request and m_Listener are touched only in Start, Stop and
 * the main-thread runnables; the worker thread uses just its own request and form.
 */
package com.evreza.webhiti;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evreza.utility.LogManager;
import com.evreza.web.WebPostRequest;
import com.evreza.web.WebRequestNew;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Asks the maker's server for the international calling code of the country the phone is in
 * ("886" for Taiwan). The phone's region (mobile network, else SIM, else language setting) and
 * the location, when one is given, go with the request. The answer arrives on the main thread:
 * GetCountryCodeFinish with the code, or null when the server has none; Timeout when no answer
 * came in time. After Stop nothing arrives.
 */
public class GetCountryCode
{
	public static final String COUNTRY_CODE_URL = "https://api.acme.example/mobile/api/getcountrycode/";
	/**
	 * Milliseconds to wait for a reply before Timeout is reported.
	 */
	static final long TIMEOUT = 10000;

	public interface IGetCountryCodeListener
	{
		void GetCountryCodeFinish(String strCountryCode);

		void Timeout();
	}

	private final Context m_Context;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private IGetCountryCodeListener m_Listener = null;
	private WebRequestNew m_Request = null;
	/** Which Start the pending answer belongs to; a Stop or a new Start makes older ones stale. */
	private int m_iRound = 0;

	private static final String TAG = "GetCountryCode";
	private LogManager LOG = new LogManager(0);

	public GetCountryCode(Context context)
	{
		m_Context = context;
	}

	public void SetListener(IGetCountryCodeListener listener)
	{
		m_Listener = listener;
	}

	public void Start(Location location)
	{
		Stop();
		// Captured after Stop has advanced the round, so this Start's callbacks match it and every
		// earlier one does not.
		final int iRound = m_iRound;

		final Map<String, String> form = new HashMap<String, String>();
		form.put("region", GetRegion());
		if(location != null)
		{
			form.put("latitude", String.valueOf(location.getLatitude()));
			form.put("longitude", String.valueOf(location.getLongitude()));
		}

		final WebRequestNew request = new WebRequestNew();
		m_Request = request;

		m_Handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(iRound != m_iRound) return;
				// Stop advances the round and aborts the request, so a reply that lands after the
				// timeout is dropped.
				Stop();
				LOG.i(TAG, "Timeout");
				if(m_Listener != null) m_Listener.Timeout();
			}
		}, TIMEOUT);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String strResponse = request.PostByURLConnection(COUNTRY_CODE_URL, form);
				WebPostRequest post = new WebPostRequest();
				// A readable reply that is not a success gives a null code, which the listener
				// receives as the server having none.
				final String strCode = post.Success(strResponse) ? post.GetResponseMSG(strResponse) : null;

				// A request that could not be made at all is left to the timeout.
				if(strResponse == null) return;

				m_Handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(iRound != m_iRound) return;
						// Advancing the round makes the pending timeout return early, so the
						// listener hears only once.
						m_iRound++;
						m_Request = null;
						LOG.i(TAG, "GetCountryCodeFinish " + strCode);
						if(m_Listener != null) m_Listener.GetCountryCodeFinish(strCode);
					}
				});
			}
		}, TAG).start();
	}

	public void Stop()
	{
		m_iRound++;
		if(m_Request != null)
		{
			m_Request.Stop();
			m_Request = null;
		}
	}

	private String GetRegion()
	{
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		// The mobile network's country is tried first, then the SIM's; without a telephony service
		// both are skipped.
		String strRegion = tm != null ? tm.getNetworkCountryIso() : null;
		if((strRegion == null || strRegion.length() == 0) && tm != null) strRegion = tm.getSimCountryIso();
		// The default locale's country is the last resort; upper-casing makes "tw" and "TW" send
		// the same value.
		if(strRegion == null || strRegion.length() == 0) strRegion = Locale.getDefault().getCountry();

		return strRegion.toUpperCase(Locale.US);
	}
}
