/*
 * Runs WebRequestNew's form posts and photo upload against a MakerWebServer on a free local port,
 * then reads the replies with WebPostRequest. setUp starts the server and puts its address in the
 * SERVER_PROPERTY system property, which GetServerURL uses to send requests for the example hosts
 * to it. tearDown clears the property and stops the server, so each test starts with a new server
 * and no accounts. Within a test the server keeps state between calls, which the register and
 * upload checks rely on.
 */
package com.evreza.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evreza.jscommand.JSCommand;
import com.evreza.utility.EncryptAndDecryptAES;
import com.evreza.vending.util.IabServerToken;
import com.evreza.web.server.MakerWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Requests through WebRequestNew reach the server stand-in and WebPostRequest reads its replies. */
@RunWith(RobolectricTestRunner.class)
public class WebRequestNewTest
{
	/**
	 * A new server for each test; its accounts and albums are what the assertions inspect
	 * directly.
	 */
	private MakerWebServer m_Server;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 leaves the choice of a free port to the system, which is why the address is read
		// back with GetAddress instead of being fixed.
		m_Server = new MakerWebServer(0);
		m_Server.Start();
		System.setProperty(WebRequestNew.SERVER_PROPERTY, m_Server.GetAddress());
	}

	@After
	public void tearDown()
	{
		// Clearing the property keeps later tests in the same JVM from sending requests to a
		// server that has already been stopped.
		System.clearProperty(WebRequestNew.SERVER_PROPERTY);
		m_Server.Stop();
	}

	@Test
	public void productListReplyIsParsedIntoTokens()
	{
		Map<String, String> form = new HashMap<String, String>();
		form.put("app", "1");
		form.put("platform", "2");
		form.put("appversion", "310");
		String reply = new WebRequestNew().PostByURLConnection("https://api.acme.example/mobile/api/gettokentype/", form);

		// The asserts expect three tokens and read the product id, price and title of the first
		// one from the reply.
		ArrayList<IabServerToken> tokens = new WebPostRequest().GetResponseToken(reply, new String[] {"tokenid", "price", "token"});
		assertEquals(3, tokens.size());
		assertEquals("coupon_5", tokens.get(0).GetProductID());
		assertEquals("NT$90.00", tokens.get(0).GetPrice());
		assertEquals("5", tokens.get(0).GetTitle());
	}

	@Test
	public void errorRepliesAndFailedRequestsAreReported()
	{
		WebPostRequest post = new WebPostRequest();
		Map<String, String> form = new HashMap<String, String>();
		form.put("mail", "a@b.c");
		form.put("password", "pw");
		// The same mail and password are posted twice: the first post registers the account and
		// the second is refused with e08, so the order of these two posts matters.
		String first = new WebRequestNew().PostByURLConnection("https://api.acme.example/mobile/api/register/", form);
		String second = new WebRequestNew().PostByURLConnection("https://api.acme.example/mobile/api/register/", form);

		assertTrue(post.Success(first));
		assertEquals("e08", post.GetResponseCode(second));
		assertFalse(post.Success(second));
		// A reply that carries an error code gives null, not an empty list.
		assertNull(post.GetResponseToken(second, new String[] {"tokenid", "price", "token"}));
		// unknown endpoint (404), unreadable reply, no reply
		assertNull(new WebRequestNew().PostByURLConnection("https://api.acme.example/mobile/api/nothing/", form));
		assertNull(post.GetResponseCode("<html>"));
		assertNull(post.GetResponseMSG(null));
	}

	@Test
	public void onlyPlaceholderHostsGoToTheLocalServer()
	{
		// GetServerURL moves the host into the first path segment under the local server over
		// plain http, keeping the path and query; the next line shows another host coming back
		// unchanged.
		assertEquals("http://" + m_Server.GetAddress() + "/www.photo-album.example/api/albumapi/photoadd/?a=1",
				WebRequestNew.GetServerURL("https://www.photo-album.example/api/albumapi/photoadd/?a=1"));
		assertEquals("https://www.android.com/x", WebRequestNew.GetServerURL("https://www.android.com/x"));
	}

	@Test
	public void photoUploadReachesTheAlbum() throws Exception
	{
		// The returned id is the key of the account's album in m_Albums; the upload names it in
		// album_pid and the asserts use it to find the stored photos.
		String pid = m_Server.AddAccount("a@b.c", "pw");
		// The same two strings are passed to EncryptStr below, so the server and the request use
		// one cipher setting for option1.
		m_Server.SetAlbumCipher("0123456789abcdef", "fedcba9876543210");
		File photo = File.createTempFile("photo", ".jpg");
		photo.deleteOnExit();
		byte[] bytes = new byte[100000];
		// The cast wraps i, so the bytes cycle through all 256 values, and assertArrayEquals
		// catches any byte that is lost, reordered or altered in the upload.
		for(int i = 0 ; i < bytes.length ; i++) bytes[i] = (byte) i;
		FileOutputStream out = new FileOutputStream(photo);
		out.write(bytes);
		out.close();

		Map<String, String> params = new HashMap<String, String>();
		// Mail, password and a third field, each followed by JSCommand.UP, are encrypted together
		// as one string.
		params.put("option1", EncryptAndDecryptAES.EncryptStr("a@b.c" + JSCommand.UP + "pw" + JSCommand.UP + "t" + JSCommand.UP,
				"0123456789abcdef", "fedcba9876543210"));
		params.put("album_pid", pid);
		WebRequestNew request = new WebRequestNew();
		// The file path is given through SetImageData before the upload call, and the same params
		// map goes to both calls.
		request.SetImageData(null, params, photo.getPath());
		String reply = request.UploadPhotoURLConnection("https://www.photo-album.example/api/albumapi/photoadd/", params);

		assertEquals("s01", new WebPostRequest().GetResponseCode(reply));
		List<MakerWebServer.Photo> album = m_Server.GetAccount("a@b.c").m_Albums.get(pid);
		// The server stores the file's name, not its full path.
		assertEquals(photo.getName(), album.get(0).m_strName);
		assertArrayEquals(bytes, album.get(0).m_Data);

		// a wrong password is refused and nothing more is stored
		params.put("option1", EncryptAndDecryptAES.EncryptStr("a@b.c" + JSCommand.UP + "bad" + JSCommand.UP, "0123456789abcdef", "fedcba9876543210"));
		// The second upload builds a new request instead of reusing the first one.
		request = new WebRequestNew();
		request.SetImageData(null, params, photo.getPath());
		assertEquals("e03", new WebPostRequest().GetResponseCode(request.UploadPhotoURLConnection("https://www.photo-album.example/api/albumapi/photoadd/", params)));
		// album was fetched before the refused upload, and its size is still 1.
		assertEquals(1, album.size());
	}

	@Test
	public void stoppedRequestReturnsNothing()
	{
		WebRequestNew request = new WebRequestNew();
		// Stop is called before any post, so the post returns null, and the missing account below
		// shows the server never saw the request.
		request.Stop();
		Map<String, String> form = new HashMap<String, String>();
		form.put("mail", "x@y.z");
		form.put("password", "pw");
		assertNull(request.PostByURLConnection("https://api.acme.example/mobile/api/register/", form));
		assertNull(m_Server.GetAccount("x@y.z"));
	}
}
