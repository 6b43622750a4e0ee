/*
 * Lazily created singleton that asks the frontend to start AVMD for a call with a bodiless PUT
 * through BEManager.
 */
package com.syratec.backend.manager;

import com.syratec.backend.view.ResponseView;

import org.apache.log4j.Logger;

public class BEFEManager {

	private static volatile BEFEManager befeManager = null;
	static Logger logger = Logger.getLogger(BEFEManager.class);

	private BEFEManager() {
	}

	public static BEFEManager instance() {
		if (befeManager == null) {
			synchronized (BEFEManager.class) {
				// The second null check inside the lock, with the volatile field, keeps concurrent
				// first callers from creating two instances.
				if (befeManager == null) {
					befeManager = new BEFEManager();
				}
			}
		}
		return befeManager;
	}

	public ResponseView callStartAvmd(String callid) {

		String url = EnvManager.FE_CALL + callid + "/startAvmd";

		if (logger.isDebugEnabled()) {
			logger.debug("BEFEManager callStartAvmd url:" + url);
		}
		// Yields the frontend's reply as a ResponseView, or null when every retry fails.
		return BEManager.instance().restFEPut(url, null, ResponseView.class);
	}
}
