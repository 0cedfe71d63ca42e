/*
 * Stand-in for the maker's member web site (www.vendor-site.example, goodies.vendor-site.example),
 * part of MakerWebServer: the pages ui.hitiwebview.HitiWebView loads (login, register, member
 * info, cloud album, coupon info, news, reward points, download centre), plain HTML over the
 * server's accounts. A login keeps a session cookie; the pages call the app through the
 * JavaScript object HitiApp (UserLogin, UserLogout, UploadPhotoToCloudAlbum,
 * StartDownloadCloudPhoto, StartDownloadStamp) as the real pages do.
 */
package com.evreza.web.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class MemberSite
{
	static final String MEMBER_HOST = "/www.vendor-site.example/mobile/";
	static final String GOODIES_HOST = "/goodies.vendor-site.example/";
	static final String PHOTO_PATH = "/www.photo-album.example/api/albumapi/photo/";

	/** An HTML answer and the session cookie to set ("" clears it, null leaves it). */
	static class Page
	{
		final String m_strHtml;
		final String m_strCookie;

		Page(String strHtml, String strCookie)
		{
			m_strHtml = strHtml;
			m_strCookie = strCookie;
		}
	}

	private final MakerWebServer m_Server;
	/** session id -> member mail */
	private final Map<String, String> m_Sessions = new HashMap<String, String>();

	MemberSite(MakerWebServer server)
	{
		m_Server = server;
	}

	/** The page for strPath, or null when there is none. */
	Page Route(String strPath, String strMethod, Map<String, MakerWebServer.Part> fields, String strSession)
	{
		String strMail = strSession == null ? null : m_Sessions.get(strSession);

		if(strPath.startsWith(GOODIES_HOST)) return new Page(Html("Offers", "<p>No offers at the moment.</p>"), null);
		if(!strPath.startsWith(MEMBER_HOST)) return null;

		String strPage = strPath.substring(MEMBER_HOST.length());
		if(strPage.equals("user/login/")) return Login(strMethod, fields, false);
		if(strPage.equals("user/register/")) return Login(strMethod, fields, true);
		if(strPage.equals("iab/info/")) return new Page(Html("Coupons", CouponInfo()), null);
		if(strPage.equals("download/home/")) return new Page(Html("Download centre", m_Server.GetDownloadCentre().List()), null);
		if(strPage.equals("index/home/")) return new Page(Html("News", "<p>No news.</p>"), null);

		if(strMail == null) return new Page(Html("Member", "<p>Please <a href=\"/www.vendor-site.example/mobile/user/login\">log in</a>.</p>"), null);
		if(strPage.equals("user/editme1/")) return MemberInfo(strMail, strMethod, fields, strSession);
		if(strPage.equals("bonus/home/")) return new Page(Html("Reward points", "<p>" + Escape(strMail) + ": 0 points.</p>"), null);
		if(strPage.equals("album/home/")) return Album(strMail, MakerWebServer.Text(fields, "own"));
		if(strPage.equals("page/collectpoint/")) return new Page(Html("Collect points", "<p>No collect points.</p>"), null);
		return null;
	}

	/** The bytes of photo n (from 0) of album pid, or null. */
	byte[] Photo(Map<String, MakerWebServer.Part> fields)
	{
		String strPid = MakerWebServer.Text(fields, "pid");
		for(String strMail : m_Server.Mails())
		{
			List<MakerWebServer.Photo> album = m_Server.GetAccount(strMail).m_Albums.get(strPid);
			if(album == null) continue;
			try
			{
				return album.get(Integer.parseInt(MakerWebServer.Text(fields, "n"))).m_Data;
			}
			catch(Exception e)
			{
				return null;
			}
		}
		return null;
	}

	private Page Login(String strMethod, Map<String, MakerWebServer.Part> fields, boolean boRegister)
	{
		String strTitle = boRegister ? "Register" : "Log in";
		String strForm = "<form method=\"post\"><p>Mail <input name=\"mail\" type=\"email\"></p>"
				+ "<p>Password <input name=\"password\" type=\"password\"></p><p><input type=\"submit\" value=\"" + strTitle + "\"></p></form>";
		if(!strMethod.equals("POST")) return new Page(Html(strTitle, strForm), null);

		String strMail = MakerWebServer.Text(fields, "mail");
		String strPassword = MakerWebServer.Text(fields, "password");
		if(strMail == null || strPassword == null || strMail.length() == 0 || strPassword.length() == 0)
			return new Page(Html(strTitle, "<p>Mail and password are needed.</p>" + strForm), null);

		MakerWebServer.Account account = m_Server.GetAccount(strMail);
		if(boRegister)
		{
			if(account != null) return new Page(Html(strTitle, "<p>This mail is registered already.</p>" + strForm), null);
			m_Server.AddAccount(strMail, strPassword);
		}
		else if(account == null || !account.m_strPassword.equals(strPassword))
		{
			return new Page(Html(strTitle, "<p>Wrong mail or password.</p>" + strForm), null);
		}
		else if(account.m_boSuspended)
		{
			return new Page(Html(strTitle, "<p>This account is suspended.</p>"), null);
		}

		String strSession = UUID.randomUUID().toString();
		m_Sessions.put(strSession, strMail);
		return new Page(Html(strTitle, "<p>Welcome, " + Escape(strMail) + ".</p><script>if(window.HitiApp)HitiApp.UserLogin("
				+ MakerWebServer.Quote(strMail) + "," + MakerWebServer.Quote(strPassword) + ");</script>"), strSession);
	}

	private Page MemberInfo(String strMail, String strMethod, Map<String, MakerWebServer.Part> fields, String strSession)
	{
		if(strMethod.equals("POST") && "logout".equals(MakerWebServer.Text(fields, "action")))
		{
			m_Sessions.remove(strSession);
			return new Page(Html("Member", "<p>Logged out.</p><script>if(window.HitiApp)HitiApp.UserLogout();</script>"), "");
		}

		MakerWebServer.Account account = m_Server.GetAccount(strMail);
		return new Page(Html("Member", "<p>" + Escape(strMail) + "</p><p>Coupons: " + account.m_iCoupons + "</p>"
				+ "<p>Albums: " + account.m_Albums.size() + ", backed-up photos: " + account.m_Backups.size() + "</p>"
				+ "<form method=\"post\"><input type=\"hidden\" name=\"action\" value=\"logout\"><input type=\"submit\" value=\"Log out\"></form>"), null);
	}

	private Page Album(String strMail, String strOwn)
	{
		if(!"Y".equals(strOwn)) return new Page(Html("Sample album", "<p>No sample photos.</p>"), null);

		StringBuilder body = new StringBuilder();
		for(Map.Entry<String, List<MakerWebServer.Photo>> album : m_Server.GetAccount(strMail).m_Albums.entrySet())
		{
			String strPid = album.getKey();
			body.append("<h2>Album ").append(Escape(strPid)).append(" (").append(album.getValue().size()).append(" photos)</h2>")
				.append("<button onclick='HitiApp.UploadPhotoToCloudAlbum(").append(Escape(MakerWebServer.Quote(strPid))).append(")'>Upload photos</button><ul>");
			for(int i = 0 ; i < album.getValue().size() ; i++)
			{
				String strName = album.getValue().get(i).m_strName;
				String strUrl = "https://www.photo-album.example/api/albumapi/photo/?pid=" + strPid + "&n=" + i;
				body.append("<li><a href='#' onclick='HitiApp.StartDownloadCloudPhoto(").append(Escape(MakerWebServer.Quote(strName)))
					.append(",").append(Escape(MakerWebServer.Quote(strUrl))).append(",1)'>").append(Escape(strName)).append("</a></li>");
			}
			body.append("</ul>");
		}
		return new Page(Html("Cloud album", body.toString()), null);
	}

	private String CouponInfo()
	{
		StringBuilder body = new StringBuilder("<ul>");
		for(String[] product : MakerWebServer.PRODUCTS)
		{
			body.append("<li>").append(product[2]).append(" coupons: ").append(Escape(product[1])).append("</li>");
		}
		return body.append("</ul>").toString();
	}

	static String Html(String strTitle, String strBody)
	{
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + strTitle + "</title></head><body><h1>" + strTitle + "</h1>" + strBody + "</body></html>";
	}

	static String Escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
