/*
 * Lists the outcomes a file download can report, NON standing for no error recorded.
 */
package com.evreza.web.download;

/**
 * Outcome of a file download from the maker's server (templates, stamps, cloud photos); NON means
 * no error was recorded.
 */
public enum WEB_DOWNLOAD_ERROR
{
	NON,
	ERROR_OPEN_CONNECTION,
	ERROR_SOCKET_CONNECTTION,
	ERROR_GET_FILE,
	ERROR_SAVE_FILE,
	ERROR_UNKNOWN
}
