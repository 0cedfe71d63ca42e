/*
 * There are only two values, so any upload that does not succeed is reported as
 * UPLOAD_INTERNET_FAIL.
 */
package com.evreza.multiupload;

/**
 * Outcome of one photo upload to a cloud album.
 */
public enum WEB_UPLOAD_ERROR
{
	UPLOAD_SUCCESS,
	UPLOAD_INTERNET_FAIL
}
