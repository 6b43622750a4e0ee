/*
 * Mutable holder for the six columns of a user row. Only domainId and userUid can be read back;
 * the other fields show up only through toString.
 */
package com.syratec.backend.db.tables;

/**
 * Holds one ConfigUser row as ConfigUserMysqlRowMapper reads it.
 */
public class ConfigUser {

	private long userId;
	private long domainId;
	private String userUid;
	private String fname;
	private String lname;
	private int type;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setDomainId(long domainId) {
		this.domainId = domainId;
	}

	public long getDomainId() {
		return domainId;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	public String getUserUid() {
		return userUid;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String toString() {
		// Uses the same bracketed name=value layout as ConfigDomain.toString, with null for unset
		// strings and 0 for unset numbers.
		return "ConfigUser [userId="+userId+"][domainId="+domainId+"][userUid="+userUid+"][fname="+fname+"][lname="+lname+"][type="+type+"]";
	}
}
