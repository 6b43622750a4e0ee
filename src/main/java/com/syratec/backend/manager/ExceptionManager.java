/*
 * Lazily created singleton that logs a warning and throws NVoipBERuntimeException with a message
 * prefixed by the EnvManager version strings; error ids are long constants built as offsets from a
 * base.
 */
package com.syratec.backend.manager;

import com.syratec.backend.db.exception.NVoipBERuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionManager {
	private static final Logger logger = LoggerFactory.getLogger(ExceptionManager.class);

	/**
	 * volatile makes the double-checked locking in instance() publish a fully constructed object
	 * to other threads.
	 */
	private volatile static ExceptionManager exceptionManager = null;
	
	public static final long NVOIP_BE_BASE = 0;
	
	/**
	 * Utility error ids start at 4000000, so NVOIP_BE_UTIL_VCC_URL_NOT_FOUND is 4000001.
	 */
	public static final long NVOIP_BE_UTIL = NVOIP_BE_BASE + 4000000;	
	public static final long NVOIP_BE_UTIL_VCC_URL_NOT_FOUND = NVOIP_BE_UTIL + 1;
	
	public static ExceptionManager instance(){
		if(exceptionManager == null){
			synchronized(ExceptionManager.class){
				if (exceptionManager == null){
					exceptionManager = new ExceptionManager();
				}
			}
		}	
		return exceptionManager;
	}//instance
	
	public void thrw(long id, String msg) throws NVoipBERuntimeException{	
		logger.warn("Exception occurred [" + id + "][" + EnvManager.NVOIP_PREFIX_VERSION + "." + EnvManager.NVOIP_VERSION + " " + msg + "] ");
		throw new NVoipBERuntimeException(id, EnvManager.NVOIP_PREFIX_VERSION + "." + EnvManager.NVOIP_VERSION + " " + msg);
	}//thrw
	
	/**
	 * When isException is false nothing is logged or thrown and the call returns normally.
	 */
	public void thrw(long id, String msg, boolean isException) throws NVoipBERuntimeException{	
		if(isException){
			logger.warn("Exception occurred [" + id + "][" + EnvManager.NVOIP_PREFIX_VERSION + "." + EnvManager.NVOIP_VERSION + " " + msg + "] ");
			throw new NVoipBERuntimeException(id, EnvManager.NVOIP_PREFIX_VERSION + "." + EnvManager.NVOIP_VERSION + " " + msg);
		}//if exception
	}//thrw
}
