/*
 * Unchecked exception carrying a numeric id and a message; super() gets no text, so getMessage()
 * stays null and the message is read through getMessageException().
 */
package com.syratec.backend.db.exception;

public class NVoipBERuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private long id;
	private String messageException;
	public NVoipBERuntimeException(){
		super();
	}
	
	public NVoipBERuntimeException(long id, String messageException){
		super();
		this.id = id;
		this.messageException = messageException;
	}
	
	public long getId(){
		return id;
	}
	
	public String getMessageException(){
		return messageException;
	}
}
