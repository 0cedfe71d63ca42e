package com.evreza.printerprotocol.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Wi-Fi photo printer (192.168.5.1:54321 on its own network in the code): a
 * small TCP server speaking the project's printer protocol (see printerprotocol/request/
 * HitiPPR_PrinterCommand). It keeps its Wi-Fi name and password, settings, battery, status and
 * firmware, takes print jobs and reports their progress copy by copy to the end.
 * <p>
 * Alone: {@code java -cp target/classes com.evreza.printerprotocol.standin.PrinterStandIn [port]}
 * (port 54321 by default), then run the app with -Dprinter.address=127.0.0.1:PORT.
 * A test starts it on port 0 and plays the printer's faults with SetError/ClearError.
 */
public class PrinterStandIn
{
	String m_strSSID = "PRINTER-P231";
	String m_strKey = "12345678";
	String m_strProductID = "P231";
	String m_strWirelessType = "P231";
	String m_strFirmware = "1.1.0.0";
	int m_iBattery = 80;
	int m_iAutoPowerOff = 180;
	/** Cartridge in the printer: a job asking for metal on a "normal" one ends with a warning. */
	String m_strResin = "normal";
	/** Error code the printer shows ("0400" paper feed, ...), null when fine. */
	String m_strError = null;
	long m_lCopyMillis = 1500;
	final List<Job> m_Jobs = new ArrayList<Job>();

	ServerSocket m_ServerSocket = null;

	/** One print job: its parameters, image size and progress. */
	public static class Job
	{
		public int m_iID;
		public int m_iTotal;
		public Map<String, String> m_Params;
		public int m_iDataLength;
		int m_iPrinted = 0;
		long m_lStart;
		boolean m_boError = false;
		boolean m_boDone = false;

		public synchronized int GetPrinted()
		{
			return m_iPrinted;
		}
	}

	public PrinterStandIn(long lCopyMillis)
	{
		m_lCopyMillis = lCopyMillis;
	}

	/** Listens on loopback; port 0 picks a free one. Returns the port. */
	public int Start(int iPort) throws IOException
	{
		m_ServerSocket = new ServerSocket(iPort, 10, InetAddress.getLoopbackAddress());
		Thread acceptThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while(!m_ServerSocket.isClosed())
				{
					try
					{
						final Socket client = m_ServerSocket.accept();
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								Serve(client);
							}
						}, "printer-stand-in-client").start();
					}
					catch(IOException e)
					{
						// closed
					}
				}
			}
		}, "printer-stand-in");
		acceptThread.setDaemon(true);
		acceptThread.start();
		return m_ServerSocket.getLocalPort();
	}

	public void Stop() throws IOException
	{
		m_ServerSocket.close();
	}

	public static void main(String[] args) throws Exception
	{
		int iPort = args.length > 0 ? Integer.parseInt(args[0]) : 54321;
		PrinterStandIn printer = new PrinterStandIn(1500);
		iPort = printer.Start(iPort);
		System.out.println("printer stand-in listening on 127.0.0.1:" + iPort);
		Thread.currentThread().join();
	}

	// ----- state a test (the user at the printer) may read or change -----

	public synchronized void SetError(String strCode)
	{
		m_strError = strCode;
	}

	public synchronized void ClearError()
	{
		m_strError = null;
	}

	public synchronized void SetFirmware(String strVersion)
	{
		m_strFirmware = strVersion;
	}

	public synchronized void SetBattery(int iBattery)
	{
		m_iBattery = iBattery;
	}

	public synchronized String GetSSID()
	{
		return m_strSSID;
	}

	public synchronized String GetKey()
	{
		return m_strKey;
	}

	public synchronized int GetAutoPowerOff()
	{
		return m_iAutoPowerOff;
	}

	public synchronized String GetFirmware()
	{
		return m_strFirmware;
	}

	public synchronized List<Job> GetJobs()
	{
		return new ArrayList<Job>(m_Jobs);
	}

	// ----- protocol -----

	void Serve(Socket client)
	{
		try
		{
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			while(true)
			{
				String strCommand = ReadLine(in);
				if(strCommand == null)
					break;
				Map<String, String> params = new LinkedHashMap<String, String>();
				String strLine;
				while((strLine = ReadLine(in)) != null && strLine.length() > 0)
				{
					int iEqual = strLine.indexOf('=');
					if(iEqual > 0)
						params.put(strLine.substring(0, iEqual), strLine.substring(iEqual + 1));
				}
				byte[] data = null;
				if(params.containsKey("length"))
				{
					data = new byte[Integer.parseInt(params.get("length"))];
					new DataInputStream(in).readFully(data);
				}
				out.write(Answer(strCommand, params, data).getBytes("UTF-8"));
				out.flush();
			}
		}
		catch(IOException e)
		{
			// client gone
		}
		finally
		{
			try
			{
				client.close();
			}
			catch(IOException e)
			{
				// nothing left to do
			}
		}
	}

	synchronized String Answer(String strCommand, Map<String, String> params, byte[] data)
	{
		UpdateJobs();
		if(strCommand.equals("GET_WIFI"))
			return Ok("ssid", m_strSSID, "key", m_strKey);
		if(strCommand.equals("SET_WIFI"))
		{
			if(params.get("ssid") == null || params.get("ssid").length() == 0)
				return Err("BAD_REQUEST");
			m_strSSID = params.get("ssid");
			m_strKey = params.get("key") == null ? "" : params.get("key");
			return Ok();
		}
		if(strCommand.equals("GET_ALL"))
			return Ok("firmware", m_strFirmware, "product", m_strProductID, "battery", String.valueOf(m_iBattery),
					"status", String.valueOf(Status()), "error", m_strError, "auto_power_off", String.valueOf(m_iAutoPowerOff),
					"ssid", m_strSSID, "key", m_strKey);
		if(strCommand.equals("GET_INFO"))
			return Ok("wireless_type", m_strWirelessType, "product", m_strProductID, "firmware", m_strFirmware,
					"ssid", m_strSSID, "key", m_strKey, "status", String.valueOf(Status()), "error", m_strError);
		if(strCommand.equals("SET_AUTO_POWER_OFF"))
		{
			m_iAutoPowerOff = Integer.parseInt(params.get("seconds"));
			return Ok();
		}
		if(strCommand.equals("BURN_FW"))
		{
			if(data == null || data.length == 0 || params.get("version") == null)
				return Err("BAD_REQUEST");
			m_strFirmware = params.get("version");
			return Ok("firmware", m_strFirmware);
		}
		if(strCommand.equals("PRINT"))
		{
			if(m_strError != null)
				return Err(m_strError);
			if(data == null || data.length == 0)
				return Err("BAD_REQUEST");
			Job job = new Job();
			job.m_iID = m_Jobs.size() + 1;
			job.m_iTotal = Integer.parseInt(params.get("copies"));
			job.m_Params = params;
			job.m_iDataLength = data.length;
			job.m_lStart = System.currentTimeMillis();
			m_Jobs.add(job);
			return Ok("job", String.valueOf(job.m_iID));
		}
		if(strCommand.equals("JOB") || strCommand.equals("RECOVER"))
		{
			Job job = FindJob(params.get("job"));
			if(strCommand.equals("RECOVER"))
			{
				if(m_strError != null)
					return Err(m_strError);
				if(job != null && job.m_boError)
				{
					// carries on with the copies still to print
					job.m_boError = false;
					job.m_lStart = System.currentTimeMillis() - job.m_iPrinted * m_lCopyMillis;
				}
				return Ok();
			}
			if(job == null)
				return Err("BAD_REQUEST");
			String strState = job.m_boDone ? "done" : (job.m_boError ? "error" : "printing");
			String strWarning = null;
			if(job.m_boDone && "1".equals(job.m_Params.get("metal")) && !m_strResin.equals("metal"))
				strWarning = "RESIN_TYPE_NOT_MATCH";
			return Ok("state", strState, "printed", String.valueOf(job.m_iPrinted), "total", String.valueOf(job.m_iTotal),
					"status", String.valueOf(Status()), "error", job.m_boError ? m_strError : null, "warning", strWarning);
		}
		return Err("BAD_REQUEST");
	}

	/** Copies come out one every m_lCopyMillis; an error stops the running job where it is. */
	void UpdateJobs()
	{
		for(Job job : m_Jobs)
		{
			if(job.m_boDone || job.m_boError)
				continue;
			if(m_strError != null)
			{
				job.m_boError = true;
				continue;
			}
			synchronized(job)
			{
				job.m_iPrinted = (int)Math.min(job.m_iTotal, (System.currentTimeMillis() - job.m_lStart) / m_lCopyMillis);
			}
			if(job.m_iPrinted == job.m_iTotal)
				job.m_boDone = true;
		}
	}

	/** 1 idle, 2 printing, 3 paused by an error. */
	int Status()
	{
		for(Job job : m_Jobs)
		{
			if(job.m_boError)
				return 3;
			if(!job.m_boDone)
				return 2;
		}
		return m_strError != null ? 3 : 1;
	}

	Job FindJob(String strID)
	{
		for(Job job : m_Jobs)
			if(String.valueOf(job.m_iID).equals(strID))
				return job;
		return null;
	}

	static String Ok(String... keyValues)
	{
		StringBuilder sb = new StringBuilder("OK\n");
		for(int i = 0; i + 1 < keyValues.length; i += 2)
			if(keyValues[i + 1] != null)
				sb.append(keyValues[i]).append('=').append(keyValues[i + 1]).append('\n');
		return sb.append('\n').toString();
	}

	static String Err(String strCode)
	{
		return "ERR " + strCode + "\n\n";
	}

	static String ReadLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while((c = in.read()) != -1 && c != '\n')
			line.write(c);
		if(c == -1 && line.size() == 0)
			return null;
		return line.toString("UTF-8");
	}
}
