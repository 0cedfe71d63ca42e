/*
 * Each call builds fresh GlobalVariable_UserInfo or GlobalVariable_UploadInfo objects, restores
 * them, changes fields and saves them back. Nothing is cached between calls, so every read sees
 * the last save. Login and logout always update both stores together, which keeps the uploader in
 * step with the member. The public account lives in the user store beside the member fields and is
 * not touched by logout.
 */
package com.evreza.utility;

import android.content.Context;
import android.util.Pair;

import com.evreza.trace.GlobalVariable_UploadInfo;
import com.evreza.trace.GlobalVariable_UserInfo;

import java.util.UUID;

/**
 * The member login of this phone, over GlobalVariable_UserInfo and the uploader of
 * GlobalVariable_UploadInfo. UserLogin keeps a member as logged in (and as the uploader of the
 * cloud backup), UserLogout forgets the login. While nobody is logged in, the install's own public
 * account (made once, on first use) stands for the user.
 */
public class UserInfo
{
	/**
	 * Keeps strUser as the logged-in member with its password and verify state (1 verified), and
	 * makes it the uploader.
	 */
	public static void UserLogin(Context context, String strUser, String strPassword, int iVerify)
	{
		GlobalVariable_UserInfo gUser = new GlobalVariable_UserInfo( context );
		// Restoring first means the fields not set here, such as the public account, are saved
		// back with their stored values.
		gUser.RestoreGlobalVariable();
		gUser.SetUser( strUser );
		gUser.SetPassword( strPassword );
		gUser.SetVerify( iVerify );
		gUser.SaveGlobalVariableForever();

		GlobalVariable_UploadInfo gUpload = new GlobalVariable_UploadInfo( context );
		gUpload.RestoreGlobalVariable();
		gUpload.SetUploader( strUser );
		gUpload.SaveGlobalVariableForever();
	}

	/** Forgets the login: no user, not verified, no uploader. Hints already shown stay shown. */
	public static void UserLogout(Context context)
	{
		GlobalVariable_UserInfo gUser = new GlobalVariable_UserInfo( context );
		gUser.RestoreGlobalVariable();
		gUser.SetUser( "" );
		gUser.SetPassword( "" );
		gUser.SetVerify( 0 );
		gUser.SaveGlobalVariableForever();

		GlobalVariable_UploadInfo gUpload = new GlobalVariable_UploadInfo( context );
		gUpload.RestoreGlobalVariable();
		gUpload.SetUploader( "" );
		gUpload.SaveGlobalVariableForever();
	}

	/** The logged-in member, null when nobody is logged in. */
	public static String GetUser(Context context)
	{
		GlobalVariable_UserInfo gUser = new GlobalVariable_UserInfo( context );
		gUser.RestoreGlobalVariable();
		String strUser = gUser.GetUser();
		// An empty name counts as nobody, and empty is exactly what UserLogout stores.
		return ( strUser == null || strUser.length() == 0 ) ? null : strUser;
	}

	public static boolean HaveLogin(Context context)
	{
		return GetUser( context ) != null;
	}

	/** The member whose album receives the uploads, "" when none. */
	public static String GetUploader(Context context)
	{
		GlobalVariable_UploadInfo gUpload = new GlobalVariable_UploadInfo( context );
		gUpload.RestoreGlobalVariable();
		return gUpload.GetUploader();
	}

	/**
	 * (user, password) of the logged-in member when it is strUploader; null when nobody is logged
	 * in or the login belongs to another member.
	 */
	public static Pair<String, String> GetUP(Context context, String strUploader)
	{
		GlobalVariable_UserInfo gUser = new GlobalVariable_UserInfo( context );
		gUser.RestoreGlobalVariable();
		String strUser = gUser.GetUser();
		if( strUser == null || strUser.length() == 0 ) return null;
		// Credentials go only to the uploader that is this login. Uploader A with member B logged
		// in gives null, and so does a null uploader.
		if( strUploader == null || !strUploader.equals( strUser ) ) return null;
		return new Pair<String, String>( strUser, gUser.GetPassword() );
	}

	/**
	 * (user, password) of the install's public account, made and kept on first use, so it is the
	 * same at every call.
	 */
	public static Pair<String, String> GetPublicUP(Context context)
	{
		GlobalVariable_UserInfo gUser = new GlobalVariable_UserInfo( context );
		gUser.RestoreGlobalVariable();
		// An empty public user is the sign that no public account was made yet.
		if( gUser.GetPublicUser().length() == 0 )
		{
			// The name is "public_" plus the first 12 of the 32 hex digits a UUID has without its
			// four dashes, 19 characters in all. The password is all 32 hex digits of a second,
			// separate UUID.
			gUser.SetPublicUser( "public_" + UUID.randomUUID().toString().replace( "-", "" ).substring( 0, 12 ) );
			gUser.SetPublicPassword( UUID.randomUUID().toString().replace( "-", "" ) );
			gUser.SaveGlobalVariableForever();
		}
		return new Pair<String, String>( gUser.GetPublicUser(), gUser.GetPublicPassword() );
	}

	/**
	 * Another app of the maker hands over its uploader: when a different member is logged in
	 * here, that login ends, and strUploader becomes the uploader.
	 */
	public static void ChangeUserDueToOtherApp(Context context, String strUploader)
	{
		String strUser = GetUser( context );
		// The login is ended only when a different member is logged in. When the same member is
		// handed over, or nobody is logged in, the login stays and only the uploader is rewritten.
		if( strUser != null && !strUser.equals( strUploader ) )
			UserLogout( context );

		// Written after any UserLogout above cleared the uploader, so the handed-over uploader is
		// what remains.
		GlobalVariable_UploadInfo gUpload = new GlobalVariable_UploadInfo( context );
		gUpload.RestoreGlobalVariable();
		gUpload.SetUploader( strUploader );
		gUpload.SaveGlobalVariableForever();
	}
}
