package com.syratec.backend.view;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Plain holder of an HTTP status code and two strings; it does no checking, so any int and null
 * strings are kept as given. Serializable so a view can be written out and read back.
 */
public class ResponseView implements ViewInterface, Serializable {

	/**
	 * Fixed version id; changing it makes previously serialized views unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is not part of the serialized state.
	 */
	static Logger log = Logger.getLogger(ResponseView.class.getName());
	private int httpResponseCode;
	private String response;
	private String responseMessage;

	/**
	 * Leaves the code at 0 and both strings null until set.
	 */
	public ResponseView() {
	}

	public ResponseView(int httpResponseCode, String response, String responseMessage) {
		this.httpResponseCode = httpResponseCode;
		this.response = response;
		this.responseMessage = responseMessage;
	}

	/**
	 * @param httpResponseCode
	 *            the httpResponseCode to set
	 */
	public void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	/**
	 * @return the httpResponseCode
	 */
	public int getHttpResponseCode() {
		return this.httpResponseCode;
	}

	/**
	 * @param response
	 *            the response to set
	 */
	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * @return the response
	 */
	public String getResponse() {
		return this.response;
	}

	/**
	 * @param responseMessage
	 *            the responseMessage to set
	 */
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	/**
	 * @return the responseMessage
	 */
	public String getResponseMessage() {
		return this.responseMessage;
	}

}
