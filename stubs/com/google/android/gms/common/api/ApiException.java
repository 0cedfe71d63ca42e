// Stand-in for com.google.android.gms.common.api.ApiException (Google Play services base, not
// served by the registries): a failed Play services call with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception
{
	private final int m_iStatusCode;

	/**
	 * Built from a code and text here, where the real class takes a Status.
	 */
	public ApiException(int statusCode, String message)
	{
		super(statusCode + ": " + message);
		m_iStatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return m_iStatusCode;
	}
}
