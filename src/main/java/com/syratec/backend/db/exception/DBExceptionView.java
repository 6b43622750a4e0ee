/*
 * Checked exception carrying an HTTP status code, an HTTP status message and a separate error
 * message, each readable and settable after construction.
 */
package com.syratec.backend.db.exception;

public class DBExceptionView extends Exception {

	private static final long serialVersionUID = 1L;
	
	private int httpErrorCode;
	private String httpErrorMessage;
	private String errorMessage;
	
	public DBExceptionView() 
	{
		super();
	}
	
	public DBExceptionView(String message) 
	{
		super(message);
	}
	
	/**
	 * Calls super() with no text, so getMessage() is null and the text is read through
	 * getErrorMessage(); the other constructors leave these fields 0 or null.
	 */
	public DBExceptionView(int httpErrorCode, String httpErrorMessage, String errorMessage)
	{
		super();
		this.httpErrorCode = httpErrorCode;
		this.httpErrorMessage = httpErrorMessage;
		this.errorMessage = errorMessage;
	}
	
	public void setHttpErrorCode(int httpErrorCode)
	{
		this.httpErrorCode = httpErrorCode;
	}
	public int getHttpErrorCode()
	{
		return this.httpErrorCode;
	}
	
	public void setHttpErrorMessage(String httpErrorMessage)
	{
		this.httpErrorMessage= httpErrorMessage;
	}
	
	public String getHttpErrorMessage()
	{
		return this.httpErrorMessage;
	}
	
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage= errorMessage;
	}
	public String getErrorMessage()
	{
		return this.errorMessage;
	}
}
