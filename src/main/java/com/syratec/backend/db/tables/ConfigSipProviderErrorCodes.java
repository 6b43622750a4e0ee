/*
 * Holds one provider error-code row: a SIP status code, the provider it belongs to and a result
 * string, keyed by errorCodeId. Its row mapper fills it through the setters.
 */
package com.syratec.backend.db.tables;

public class ConfigSipProviderErrorCodes {
	
	private long errorCodeId;
	private int sipCode;
	private long providerId;
	private String resultString;	

	
	public ConfigSipProviderErrorCodes () {
		this.errorCodeId = 0L;
		this.sipCode  = 0;
		this.resultString = null;
		this.providerId  = 0L;
	}	
	
	/**
	 * Argument order is errorCodeId, sipCode, resultString, providerId, which differs from the
	 * field declaration order. errorCodeId and providerId are both long, so swapping them still
	 * compiles.
	 */
	public ConfigSipProviderErrorCodes (long errorCodeId, int sipCode, String resultString, long providerId) {
		this.errorCodeId = errorCodeId;
		this.sipCode  = sipCode;
		this.resultString = resultString;
		this.providerId  = providerId;
		
	}
	
	public void setErrorCodeId(long errorCodeId) {
		this.errorCodeId = errorCodeId;
	}
	public long getErrorCodeId() {
		return this.errorCodeId;
	}	
	
	public void setSipCode(int sipCode) {
		this.sipCode = sipCode;
	}
	
	public int getSipCode() {
		return this.sipCode;
	}	
	
	public String getResultString() {
		return this.resultString;
	}	
	
	public void setResultString(String resultString) {
		this.resultString = resultString;
	}
	
	public void setProviderId(long providerId) {
		this.providerId = providerId;
	}
	public long getProviderId() {
		return this.providerId;
	}	
	
	/**
	 * Prints each field in bracketed name=value form, for example [sipCode=404] for a stored code
	 * of 404.
	 */
	public String toString() {
		return "ConfigSipProviderErrorCodes [errorCodeId="+errorCodeId+"][sipCode="+sipCode+"][resultString="+resultString+"][providerId="+providerId+"]";
	}

}
