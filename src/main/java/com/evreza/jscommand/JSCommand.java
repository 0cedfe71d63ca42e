/*
 * Holds one shared static String, UP, that request-building code puts between fields. It is not
 * final, so any code can reassign it at run time.
 */
package com.evreza.jscommand;

/**
 * Texts shared by the app and the maker's server: UP separates the fields of an encrypted
 * request and follows each of them. The value is the same placeholder the upload request
 * (multiupload/UploadPhotoNew) joins its fields with; the real separator is not in the sources.
 */
public class JSCommand
{
	public static String UP = "YOUR_SEPARATOR_SECRET";
}
