/*
 * Each failure step of the template package install, returned by ZipAndCopyInstaller.Install.
 */
package com.evreza.utility.Install;

/**
 * Why installing a downloaded template package (unzip, then copy by its config XML) failed.
 */
public enum ZIP_AND_COPY_INSTALLER_ERROR
{
	ERROR_UNZIP,
	ERROR_COPY_FILE_CONFIG_XML_NOT_FOUND_PATH,
	ERROR_COPY_FILE_CONFIG_XML_PARSE_FAIL,
	ERROR_COPY_FILE_RESPONSE_BACK_FAIL,
	ERROR_USER_INVALID,
	ERROR_COPY_FILE_RESPONSE_SERVER_REJECT
}
