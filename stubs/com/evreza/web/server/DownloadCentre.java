/*
 * Stand-in for the maker's download centre (www.vendor-site.example/mobile/download/...), part of
 * MakerWebServer: the page listing the template packages (each button calls the app's
 * HitiApp.StartDownloadStamp), the package files, and the install confirmation the app's
 * com.evreza.utility.Install.ZipAndCopyInstaller asks for: mail, password, id -> "s01" with the
 * template's expire date (yyyyMMdd, "" for none) in "msg", "e03" for an unknown member, a wrong
 * password or a suspended account, "e05" for an unknown template. Confirmed installs are kept per
 * member. Templates are added with MakerWebServer.AddTemplate.
 */
package com.evreza.web.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DownloadCentre
{
	static final String PACKAGE_PATH = MemberSite.MEMBER_HOST + "download/package/";
	static final String INSTALL_PATH = MemberSite.MEMBER_HOST + "download/install/";

	/** A template on offer: its title, package (zip) and expire date. */
	static class Template
	{
		final String m_strTitle;
		final byte[] m_Zip;
		final String m_strExpire;

		Template(String strTitle, byte[] zip, String strExpire)
		{
			m_strTitle = strTitle;
			m_Zip = zip;
			m_strExpire = strExpire == null ? "" : strExpire;
		}
	}

	private final MakerWebServer m_Server;
	/** id -> template */
	private final Map<String, Template> m_Templates = new LinkedHashMap<String, Template>();
	/** mail -> ids of the templates installed */
	private final Map<String, List<String>> m_Installs = new HashMap<String, List<String>>();

	DownloadCentre(MakerWebServer server)
	{
		m_Server = server;
	}

	void AddTemplate(String strID, String strTitle, byte[] zip, String strExpire)
	{
		m_Templates.put(strID, new Template(strTitle, zip, strExpire));
	}

	List<String> GetInstalls(String strMail)
	{
		List<String> ids = m_Installs.get(strMail);
		return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	/** The body of the download centre page. */
	String List()
	{
		if(m_Templates.isEmpty()) return "<p>No templates to download.</p>";

		StringBuilder body = new StringBuilder("<ul>");
		for(Map.Entry<String, Template> template : m_Templates.entrySet())
		{
			String strID = template.getKey();
			String strUrl = "https://www.vendor-site.example/mobile/download/package/?id=" + strID;
			body.append("<li>").append(MemberSite.Escape(template.getValue().m_strTitle))
				.append(" <button onclick='HitiApp.StartDownloadStamp(").append(MemberSite.Escape(MakerWebServer.Quote(strID + ".zip")))
				.append(",").append(MemberSite.Escape(MakerWebServer.Quote(strUrl))).append(",1)'>Download</button></li>");
		}
		return body.append("</ul>").toString();
	}

	/** The package of template id, or null. */
	byte[] Package(Map<String, MakerWebServer.Part> fields)
	{
		Template template = m_Templates.get(MakerWebServer.Text(fields, "id"));
		return template == null ? null : template.m_Zip;
	}

	/** mail, password, id -> the install is confirmed and kept for the member. */
	String Install(Map<String, MakerWebServer.Part> fields)
	{
		String strMail = MakerWebServer.Text(fields, "mail");
		String strPassword = MakerWebServer.Text(fields, "password");
		String strID = MakerWebServer.Text(fields, "id");
		if(strMail == null || strPassword == null || strID == null) return MakerWebServer.Reply("e01", "missing field");

		MakerWebServer.Account account = m_Server.GetAccount(strMail);
		if(account == null || !account.m_strPassword.equals(strPassword) || account.m_boSuspended)
			return MakerWebServer.Reply("e03", "invalid user");

		Template template = m_Templates.get(strID);
		if(template == null) return MakerWebServer.Reply("e05", "unknown template");

		List<String> ids = m_Installs.get(strMail);
		if(ids == null) m_Installs.put(strMail, ids = new ArrayList<String>());
		if(!ids.contains(strID)) ids.add(strID);
		return MakerWebServer.Reply("s01", template.m_strExpire);
	}
}
