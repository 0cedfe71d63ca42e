/*
 * Runs a request on its own thread. run connects if no open socket is set and calls the subclass's
 * Request, which uses Exchange to write one request and read one answer; the outcome is posted
 * through SendMessage. Any IOException, including a connect or read timeout, becomes
 * MSG_ERROR_SOCKET. SendMessage always records the code and text, so GetResult and GetResultMSG
 * work without a handler, and m_boStop only stops posting. The socket is closed after the request
 * unless m_boKeepSocket is set and the result is not a socket error.
 */
package com.evreza.printerprotocol.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.evreza.debug.DebugLog;
import com.evreza.pringo3.R;
import com.evreza.printerprotocol.MSGHandler;
import com.evreza.utility.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the printer requests: one request (or a few, on a kept socket) over TCP on its own
 * thread, the answer posted to a MSGHandler.
 * <p>
 * Wire format (UTF-8 lines ending in '\n'): a request is a command line, then "key=value" lines,
 * then an empty line; if it has a "length" key, that many raw bytes follow. An answer is "OK" or
 * "ERR code", then "key=value" lines, then an empty line. Values are single lines.
 * <p>
 * The address: the system property "printer.address" (host:port) is read here and only here; it
 * points the requests at a printer on this machine. Unset, it is 127.0.0.1:54321.
 */
public abstract class HitiPPR_PrinterCommand extends Thread
{
	public final static String PRINTER_ADDRESS_PROPERTY = "printer.address";
	/**
	 * Both are in milliseconds: a connect may take 5 s, and each blocking read waits up to 15 s
	 * before throwing SocketTimeoutException, which is an IOException.
	 */
	final static int CONNECT_TIME_OUT = 5000;
	final static int READ_TIME_OUT = 15000;

	protected LogManager LOG = null;
	protected String TAG = getClass().getSimpleName();
	protected Context m_Context = null;
	protected String m_strIP = null;
	protected int m_iPort = 0;
	protected MSGHandler m_Handler = null;
	protected Socket m_Socket = null;
	/** True: the socket stays open after the request, for the next one (see GetSocket). */
	protected boolean m_boKeepSocket = false;
	/**
	 * Volatile because Stop is called from the UI thread while SendMessage reads the flag on the
	 * request thread.
	 */
	protected volatile boolean m_boStop = false;

	/** what and "MSG" of the last answer, also kept when there is no handler. */
	int m_iResult = 0;
	String m_strResultMSG = null;

	public HitiPPR_PrinterCommand(Context context, String strIP, int iPort, MSGHandler handler)
	{
		LOG = new LogManager(DebugLog.HitiPPR_PrinterCommand_DEBUG_LOG);
		m_Context = context;
		m_strIP = strIP;
		m_iPort = iPort;
		m_Handler = handler;
	}

	/**
	 * The printer's address, where the code names 192.168.5.1:54321 on the printer's own Wi-Fi.
	 */
	public static InetSocketAddress GetPrinterAddress()
	{
		String strAddress = System.getProperty(PRINTER_ADDRESS_PROPERTY, "127.0.0.1:54321");
		// Splits at the last colon. The part after it must parse as an int, and a value with no
		// colon makes substring throw.
		int iColon = strAddress.lastIndexOf(':');
		return new InetSocketAddress(strAddress.substring(0, iColon), Integer.parseInt(strAddress.substring(iColon + 1)));
	}

	/** Sends this object's request(s) on m_Socket and posts the result. */
	protected abstract void Request() throws IOException;

	@Override
	public void run()
	{
		try
		{
			// A socket handed over through SetSocket is used as it is while still open; otherwise
			// a new one is opened.
			if(m_Socket == null || m_Socket.isClosed())
				Connect();
			Request();
		}
		catch(IOException e)
		{
			LOG.e(TAG, "request failed: " + e);
			SendMessage(MSGHandler.MSG_ERROR_SOCKET, m_Context.getString(R.string.UNABLE_TO_CONNECT_TO_PRINTER));
		}
		finally
		{
			// m_iResult is MSG_ERROR_SOCKET only when the catch above ran, so a kept socket
			// survives any printer answer, OK or not.
			if(m_boKeepSocket == false || m_iResult == MSGHandler.MSG_ERROR_SOCKET)
				CloseSocket();
		}
	}

	void Connect() throws IOException
	{
		LOG.i(TAG, "connect for " + m_strIP + ":" + m_iPort);
		m_Socket = new Socket();
		// The read timeout is set after connecting and applies to every Receive on this socket.
		m_Socket.connect(GetPrinterAddress(), CONNECT_TIME_OUT);
		m_Socket.setSoTimeout(READ_TIME_OUT);
	}

	/** Uses an already open connection (e.g. kept by another request) instead of a new one. */
	public void SetSocket(Socket socket)
	{
		m_Socket = socket;
	}

	public Socket GetSocket()
	{
		return m_Socket;
	}

	/** No message is posted any more; a running request ends at its next step. */
	public void Stop()
	{
		m_boStop = true;
	}

	public boolean IsStop()
	{
		return m_boStop;
	}

	public void CloseSocket()
	{
		try
		{
			if(m_Socket != null)
				m_Socket.close();
		}
		catch(IOException e)
		{
			LOG.e(TAG, "CloseSocket " + e);
		}
	}

	public int GetResult()
	{
		return m_iResult;
	}

	public String GetResultMSG()
	{
		return m_strResultMSG;
	}

	protected void SendMessage(int iWhat, String strMSG)
	{
		// Recorded before the handler check, so the result is kept even when no message is posted.
		m_iResult = iWhat;
		m_strResultMSG = strMSG;
		if(m_Handler == null || m_boStop)
			return;
		Message message = Message.obtain();
		message.what = iWhat;
		// A message without text carries no data Bundle, so readers get null for MSG.
		if(strMSG != null)
		{
			Bundle data = new Bundle();
			data.putString("MSG", strMSG);
			message.setData(data);
		}
		m_Handler.sendMessage(message);
	}

	/** Text for a printer error code ("0400" etc.), the same texts as the print screen shows. */
	public String GetErrorMSG(String strErrorCode)
	{
		return GetErrorMSG(m_Context, strErrorCode);
	}

	public static String GetErrorMSG(Context context, String strErrorCode)
	{
		// Unknown or null codes fall back to ERROR_PRINTER_UNKNOWN; calling equals on the literal
		// makes a null code safe to compare.
		int iRes = R.string.ERROR_PRINTER_UNKNOWN;
		if("0001".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_0001;
		else if("0100".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_0100;
		else if("0300".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_0300;
		else if("0301".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_0301;
		else if("0400".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_0400;
		else if("0500".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_0500;
		else if("0501".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_0501;
		else if("0502".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_0502;
		else if("0503".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_0503;
		else if("0800".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_0800;
		else if("1300".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_1300;
		else if("1400".equals(strErrorCode)) iRes = R.string.ERROR_PRINTER_1400;
		return context.getString(iRes);
	}

	/** Writes one request: command, parameters, then the raw data if any (its size as "length"). */
	protected void Send(String strCommand, Map<String, String> params, byte[] data) throws IOException
	{
		// For example, Send("JOB", Params("job", "7"), null) writes "JOB\njob=7\n\n". With data, a
		// "length=N" line goes before the blank line and the N bytes follow it.
		StringBuilder sb = new StringBuilder(strCommand).append('\n');
		if(params != null)
			for(Map.Entry<String, String> entry : params.entrySet())
				sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		if(data != null)
			sb.append("length=").append(data.length).append('\n');
		sb.append('\n');
		OutputStream out = m_Socket.getOutputStream();
		out.write(sb.toString().getBytes("UTF-8"));
		if(data != null)
			out.write(data);
		out.flush();
		LOG.i(TAG, "sent " + strCommand);
	}

	protected Answer Receive() throws IOException
	{
		InputStream in = m_Socket.getInputStream();
		Answer answer = new Answer();
		String strLine = ReadLine(in);
		if(strLine == null)
			throw new IOException("connection closed by the printer");
		// Only an exact "OK" counts as success. "ERR 0400" gives error code "0400", and any other
		// first line is a failure with a null code.
		answer.m_boOK = strLine.equals("OK");
		if(strLine.startsWith("ERR"))
			answer.m_strErrorCode = strLine.substring(3).trim();
		// Reads values until the blank line or the end of the stream. Lines with no '=' or
		// starting with it are skipped, and a value keeps any later '=', e.g. "a=b=c" maps a to
		// "b=c".
		while((strLine = ReadLine(in)) != null && strLine.length() > 0)
		{
			int iEqual = strLine.indexOf('=');
			if(iEqual > 0)
				answer.m_Values.put(strLine.substring(0, iEqual), strLine.substring(iEqual + 1));
		}
		return answer;
	}

	/** One request and its answer. */
	protected Answer Exchange(String strCommand, Map<String, String> params, byte[] data) throws IOException
	{
		Send(strCommand, params, data);
		return Receive();
	}

	static String ReadLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		// Reading one byte at a time takes nothing beyond the line from the socket stream; a '\r'
		// before the '\n' stays in the line.
		while((c = in.read()) != -1 && c != '\n')
			line.write(c);
		// Returns null only at the end of the stream with nothing read; a last line without '\n'
		// is still returned.
		if(c == -1 && line.size() == 0)
			return null;
		return line.toString("UTF-8");
	}

	protected static Map<String, String> Params(String... keyValues)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Pairs keys with values in order, e.g. Params("job", "7") gives {job=7}; a trailing key
		// with no value is dropped.
		for(int i = 0; i + 1 < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		return params;
	}

	/** A printer answer: OK with values, or an error code. */
	public static class Answer
	{
		public boolean m_boOK = false;
		public String m_strErrorCode = null;
		public Map<String, String> m_Values = new LinkedHashMap<String, String>();

		public String Get(String strKey)
		{
			return m_Values.get(strKey);
		}

		public int GetInt(String strKey, int iDefault)
		{
			try
			{
				// A missing key makes parseInt(null) throw, so a missing value and a non-numeric
				// one both give iDefault.
				return Integer.parseInt(m_Values.get(strKey));
			}
			catch(Exception e)
			{
				return iDefault;
			}
		}
	}
}
