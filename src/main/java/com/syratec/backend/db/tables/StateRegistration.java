/*
 * Holds one registration record whose addresses are packed into int fields. It is filled either by
 * the string constructor, which parses numeric text and turns dotted IP text into an integer, or
 * by the no-argument constructor plus setters, as StateRegistrationMysqlRowMapper does.
 */
package com.syratec.backend.db.tables;

import com.google.common.net.InetAddresses;

import java.io.Serializable;
import java.net.InetAddress;

public class StateRegistration implements Serializable {

	private static final long serialVersionUID = 1L;
	private long stationId;
	private long username;
	private String contact;
	private int expires;
	private int ip;
	private int port;
	private int uacIp;
	private int uacPort;
	
	
	public StateRegistration() 
	{
		stationId = 0;
		username = 0;
		contact = null;
		expires = 0;
		ip = 0;
		port = 0;
		uacIp = 0;
		uacPort = 0;
	}
	
	public StateRegistration(String stationId, String username, String contact, String expires, String ip, String port, String uac_ip, String uac_port) 
	{
		// Long.parseLong and Integer.parseInt throw NumberFormatException on null or non-numeric
		// text, so stationId, username, expires, port and uac_port are all required.
		this.stationId = Long.parseLong(stationId);
		this.username = Long.parseLong(username);
		this.contact = contact;
		this.expires = Integer.parseInt(expires);
		
		// A null or empty ip leaves the field at 0, and a non-empty string that is not an IP
		// literal makes InetAddresses.forString throw IllegalArgumentException.
		if (ip != null && !ip.isEmpty()) {
			InetAddress addr = InetAddresses.forString(ip);
			this.ip = InetAddresses.coerceToInteger(addr);
		}
		if (uac_ip != null && !uac_ip.isEmpty()) {
			InetAddress addr = InetAddresses.forString(uac_ip);
			this.uacIp = InetAddresses.coerceToInteger(addr);
		}

		this.port = Integer.parseInt(port);
		this.uacPort = Integer.parseInt(uac_port);
	}	
	
	public long getUsername() {
		return username;
	}

	public void setUsername(long username) {
		this.username = username;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public long getStationId() {
		return stationId;
	}

	public void setStationId(long station_id) {
		this.stationId = station_id;
	}

	public int getExpires() {
		return expires;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	public int getIp() {
		return ip;
	}

	public void setIp(int ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getUacip() {
		return uacIp;
	}

	public void setUacip(int uac_ip) {
		this.uacIp = uac_ip;
	}

	public int getUacport() {
		return uacPort;
	}

	public void setUacport(int uac_port) {
		this.uacPort = uac_port;
	}
	
	@Override
	public String toString() {
		// The address and port fields are left out of this text.
		return "Registration [stationId=" + stationId + ", username=" + username + ", contact=" + contact
				 + ", expires=" + expires + "]";
	}
}
