/*
 * Pairs a downloaded temporary file with the URL it came from. The file name comes from that URL
 * through Cache.getCacheFileName, not from the temp file.
 */
package com.brareno.core.internal.request.dto;

import com.brareno.core.internal.util.Cache;

import java.io.File;

public class UrlFile {
	public UrlFile(File tempFile, String url) {
		this.tempFile = tempFile;
		this.uri = url;
	}

	private String uri;
	private File tempFile;

	public String getUri() {
		return uri;
	}

	public String getFileName() {
		return Cache.getCacheFileName(uri);
	}

	public void setTempFile(File tempFile) {
		this.tempFile = tempFile;
	}

	/**
	 * 요청한 파일
	 */
	public File getTempFile() {
		return tempFile;
	}
}
