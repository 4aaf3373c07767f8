/*
 * Reads the bundled controller script from the classpath into adViewCore.mraidjs, then releases
 * the semaphore so a thread waiting on it can go on. If the resource is missing, the error is
 * logged, mraidjs is left unchanged and the semaphore is still released.
 */
package com.evvario.mraid.adview;

import android.util.Log;

import com.evvario.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

class AdViewCoreMraidJsLoader implements Runnable {

	private final AdViewCore adViewCore;
	private final Semaphore semaphore;

	AdViewCoreMraidJsLoader(AdViewCore adViewCore, Semaphore semaphore) {
		this.adViewCore = adViewCore;
		this.semaphore = semaphore;
	}

	@Override
	public void run() {
		InputStream is = AdViewCore.class.getResourceAsStream("/OrmmaAdController.min.js"); 
		try {
			if (is != null) {
				adViewCore.mraidjs = IOUtils.toString(is, "UTF-8");
			} else {
				Log.e("MRAID","FATAL: Couldn't read MRaid Javascript file from resource");
			}
			semaphore.release();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					// The stream is closed in finally, whether or not reading succeeded.
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}



}
