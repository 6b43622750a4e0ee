/*
 * Holds one call event's fields in a mutable bean, with a getter and setter for each field. It can
 * be built empty, from positional arguments, or from a string map whose snake_case keys are each
 * read into one field. In the map constructor, timestamp and sipCode go through BEManager's
 * numeric conversion. No constructor takes an eventId, so it stays 0 until setEventId is called.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.manager.BEManager;

import java.util.Map;

public class StateEvent {
	/**
	 * Not set by any constructor; only setEventId changes it from 0.
	 */
	private long eventId;
	private String userUid;
	private String stationUid;
	private String confId;
	private String dtmf;
	private String name;
	private String playFile;
	private String ipv4;
	private long timestamp;
	private String uuid;
	private String bridgeUuid;
	private String ansState;
	private String context;

	private String speechType;
	private String body; 
	private String recordMs;
	private String dtmfSeq;
	private int sipCode;
	private String cause;
	private String reqUri;
	private String provider;

	/**
	 * Sets every reference field to null and every number to 0.
	 */
	public StateEvent() {
		eventId = 0;
		userUid = null;
		stationUid = null;
		confId = null;
		dtmf = null;
		name = null;
		playFile = null;
		ipv4 = null;
		timestamp = 0;
		uuid = null;
		bridgeUuid = null;
		ansState = null;
		context = null;

		speechType = null;
		body = null;
		recordMs = null;
		dtmfSeq = null;
		sipCode = 0;
		cause = null;
		reqUri = null;
		provider  = null;
	}

	/**
	 * The parameters run in field order, without eventId, which stays at Java's default of 0.
	 */
	public StateEvent( String userUid,    String stationUid,    String confId,    String dtmf,
			String name,       String playFile,      String ipv4,      long timestamp,
			String uuid,       String bridgeUuid,    String ansState,  String context,
			
			String speechType, String body,          String recordMs,  String dtmfSeq,
			int sipCode, String cause, String reqUri, String provider ) {

		this.userUid = userUid;
		this.stationUid = stationUid;
		this.confId = confId;
		this.dtmf = dtmf;
		this.name = name;
		this.playFile = playFile;
		this.ipv4 = ipv4;
		this.timestamp = timestamp;
		this.uuid = uuid;
		this.bridgeUuid = bridgeUuid;
		this.ansState = ansState;
		this.context = context;

		this.speechType = speechType;
		this.body = body; 
		this.recordMs = recordMs;
		this.dtmfSeq = dtmfSeq;
		this.sipCode = sipCode;
		this.cause = cause;
		this.reqUri = reqUri;
		this.provider = provider;
	}

	/**
	 * Reads each field from its own key, for example "user_id" into userUid, "station_id" into
	 * stationUid and "playfile" into playFile. An absent key leaves that String field null, and a
	 * null map throws NullPointerException on the first get.
	 */
	public StateEvent( Map<String, String> data )  {

		setUserUid( data.get("user_id") );
		setStationUid( data.get("station_id") );
		setConfId( data.get("conf_id") );
		setDtmf( data.get("dtmf") );
		setName( data.get("name") );
		setPlayFile( data.get("playfile") );
		setIpv4( data.get("ipv4") );
		// The timestamp text goes through BEManager.toLong and sip_code through toInt, so a
		// missing key yields whatever those helpers return for null.
		setTimestamp( BEManager.instance().toLong(data.get("timestamp")) );
		setUuid( data.get("uuid") );
		setBridgeUuid( data.get("bridge_uuid") );
		setAnsState( data.get("ans_state") );
		setContext( data.get("context") );

		setSpeechType( data.get("speech_type") );
		setBody( data.get("body") );
		setRecordMs( data.get("record_ms") );
		setDtmfSeq( data.get("dtmf_seq") );
		setSipCode( BEManager.instance().toInt(data.get("sip_code")) );
		setCause( data.get("cause") );
		setReqUri( data.get("req_uri") );
		setProvider( data.get("provider"));

	}


	public void setEventId( long eventId ) {
		this.eventId = eventId;
	}

	public long getEventId() {
		return eventId;
	}


	public void setUserUid( String userUid ) {
		this.userUid = userUid;
	}

	public String getUserUid() {
		return userUid;
	}


	public void setStationUid( String stationUid ) {
		this.stationUid = stationUid;
	}

	public String getStationUid() {
		return stationUid;
	}


	public void setConfId( String confId ) {
		this.confId = confId;
	}

	public String getConfId() {
		return confId;
	}


	public void setDtmf( String dtmf ) {
		this.dtmf = dtmf;
	}

	public String getDtmf() {
		return dtmf;
	}


	public void setName( String name ) {
		this.name = name;
	}

	public String getName()  {
		return name;
	}


	public void setPlayFile( String playFile ) {
		this.playFile = playFile;
	}

	public String getPlayFile() {
		return playFile;
	}


	public void setIpv4( String ipv4 ) {
		this.ipv4 = ipv4;
	}

	public String getIpv4() {
		return ipv4;
	}


	public void setTimestamp( long timestamp ) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}


	public void setUuid( String uuid ) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}


	public void setBridgeUuid( String bridgeUuid ) {
		this.bridgeUuid = bridgeUuid;
	}

	public String getBridgeUuid() {
		return bridgeUuid;
	}


	public void setAnsState( String ansState ) {
		this.ansState = ansState;
	}

	public String getAnsState() {
		return ansState;
	}

	public void setContext( String context ) {
		this.context = context;
	}

	public String getContext() {
		return context;
	}


	public  void setSpeechType( String speechType ) {
		this.speechType = speechType;
	}

	public String getSpeechType() {
		return speechType;
	}

	public  void setBody( String body ) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public  void setRecordMs( String recordMs ) {
		this.recordMs = recordMs;
	}

	public String getRecordMs() {
		return recordMs;
	}

	public  void setDtmfSeq( String dtmfSeq ) {
		this.dtmfSeq = dtmfSeq;
	}

	public String getDtmfSeq() {
		return dtmfSeq;
	}

	public  void setSipCode( int sipCode ) {
		this.sipCode = sipCode;
	}

	public int getSipCode() {
		return sipCode;
	} 

	public  void setCause( String cause ) {
		this.cause = cause;
	}

	public String getCause() {
		return cause;
	}

	public  void setReqUri( String reqUri ) {
		this.reqUri = reqUri;
	}

	public String getReqUri() {
		return reqUri;
	}

	public  void setProvider( String provider ) {
		this.provider = provider;
	}

	public String getProvider() {
		return provider;
	}


	/**
	 * Prints bracketed name=value pairs in field order, starting "StateEvent [eventId=
	 * 0][userUid=null]" for an empty event, with unset strings shown as null.
	 */
	@Override
	public String toString() {
		return "StateEvent [eventId= " + eventId
				+ "][userUid=" + userUid
				+ "][stationUid=" + stationUid
				+ "][confId=" + confId
				+ "][dtmf=" + dtmf
				+ "][name=" + name
				+ "][ipv4=" + ipv4
				+ "][timestampe=" + timestamp
				+ "][uuid=" + uuid
				+ "][bridgeUuid=" + bridgeUuid
				+ "][ansState=" + ansState
				+ "][context=" + context 
				+ "][speechType=" + speechType
				+ "][body=" + body
				+ "][recordMs=" + recordMs
				+ "][dtmfSeq=" + dtmfSeq
				+ "][sipCode=" + sipCode
				+ "][cause=" + cause
				+ "][reqUri=" + reqUri
				+ "][provider=" + provider
				+ "]";
	}


}
