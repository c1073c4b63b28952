/*
 * Pairs an in-flight HTTP GET with its response stream, so another thread can end the transfer
 * through disconnect.
 */
package com.dradator.common.remote;

import com.dradator.common.log.LogRoot;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;

public class ChannelObjects {
	private HttpGet currentGet;
	private InputStream currentIs;

	public ChannelObjects(HttpGet httpGet, InputStream is) {
		this.currentGet = httpGet;
		this.currentIs = is;
	}

	public HttpGet getCurrentGet() {
		return currentGet;
	}

	public void setCurrentGet(HttpGet currentGet) {
		this.currentGet = currentGet;
	}

	public InputStream getCurrentIs() {
		return currentIs;
	}

	public void setCurrentIs(InputStream currentIs) {
		this.currentIs = currentIs;
	}

	/**
	 * Closes the stream first, logging any failure to close, and then aborts the request; a null
	 * part is skipped.
	 */
	public void disconnect(){
		if (currentIs != null){
			try {
				currentIs.close();
			} catch (IOException ex) {
				LogRoot.getLogger().error(ex);
			}
		}
		
		if (currentGet != null){
			currentGet.abort();
		}
		
	}
}
