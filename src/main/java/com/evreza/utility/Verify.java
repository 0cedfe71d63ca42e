/*
 * Plain enums with no behaviour. Because each is read back by name, a renamed constant no longer
 * parses and valueOf throws IllegalArgumentException.
 */
package com.evreza.utility;

/**
 * The names the login gate and the print flow pass around: how a print was started (PrintMode),
 * which page waits behind the login (VerifyToWhere) and which hint a not-yet-verified member sees
 * (HintType). Their names travel as intent extras and are read back with valueOf.
 */
public class Verify
{
	public enum PrintMode
	{
		Snap,
		NormalMain,
		NFC,
		Init,
		LocationPermissionDenied,
		NormalPrint,
		PassNFCData
	}

	public enum VerifyToWhere
	{
		Member,
		DownLoadCenter,
		BorderPage,
		CloudAlbum,
		RollerPage,
		SampleAlbum,
		StampPage
	}

	public enum HintType
	{
		SnapPrint,
		GeneralPrint,
		CloudBack,
		NFCRead
	}
}
