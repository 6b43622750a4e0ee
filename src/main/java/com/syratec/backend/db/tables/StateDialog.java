/*
 * Holds the state of one call leg: host data (packed IPv4, hostname, region), SIP identity (call
 * id, vcc call id, to user, tags, contact), its uuid, the uuid of the bridged leg and an ha uuid,
 * plus provider, domain, user, last event id, and numeric state and direction.
 * StateDialogMysqlRowMapper fills it through the setters from a database row, while the long
 * constructor builds it from text values and parses the numbers and the address as it goes.
 * Several fields are set only by one path: stationId by neither, providerId, contactHost and
 * bridged only from a row or a setter.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.manager.BEManager;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;

public class StateDialog {
    private long stationId;
    /**
     * IPv4 as a signed int from Guava's coerceToInteger; 0 when no address was given.
     */
    private int ipv4;
    private String hostname;
    private String uuid;
    private String bridge_uuid; // Uuid of the other side of bridged call
    private String callId;
    private String vccCallId;
    private String sipToUser;
    private String toTag;
    private String fromTag;
    private long providerId;
    private int state;
    private String domainUid;
    private String userUid;
    private String eventId; //Last event Id
    private int direction;
    private String contact; //Contact in SIP message
    private int contactHost;
    /**
     * Int flag that is 0 after either constructor; only setBridged or a mapped row changes it.
     */
    private int bridged;
    private String haUuid;
    private String region;

    /**
     * stationId, fromTag and userUid are not assigned here and keep Java's defaults of 0 and null.
     */
    public StateDialog() {
        ipv4 = 0;
        hostname = null;
        callId = null;
        vccCallId = null;
        uuid = null;
        bridge_uuid = null;
        sipToUser = null;
        toTag = null;
        toTag = null;
        providerId = 0;
        state = 0;
        direction = 0;
        contact = null;
        contactHost = 0;
        bridged = 0;
        haUuid = null;
        domainUid = null;
	eventId = null;
        region = null;
    }

    /**
     * All values arrive as strings; state and direction must be decimal integers, because
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric text. stationId,
     * providerId and contactHost are not taken here and stay 0.
     */
    public StateDialog(String ipv4, String hostname, String call_id, 
        String vccCallId, String uuid, String bridge_uuid, String haUuid,
        String sip_to_user, String toTag, String fromTag, String state, String domainUid,
        String userUid, String eventId, String direction, String contact, String region) {
 
        // A null or empty ipv4 leaves the address at 0; any other text must be an IP literal, or
        // forString throws IllegalArgumentException.
        if (ipv4 != null && !ipv4.isEmpty()) {
            InetAddress addr = InetAddresses.forString(ipv4);
            this.ipv4 = InetAddresses.coerceToInteger(addr);
        }

        this.hostname = hostname;
        this.callId = call_id;
        this.vccCallId = vccCallId;
        this.uuid = uuid;
        this.bridge_uuid = bridge_uuid;
        // sipToUser is stored as returned by BEManager's convertPlus, not as passed in.
        this.sipToUser = BEManager.instance().convertPlus(sip_to_user);
        this.toTag = toTag;
        this.fromTag = fromTag;
        // If state or direction fails to parse, the constructor throws and the half-filled object
        // is never returned.
        this.state = Integer.parseInt(state);
        this.domainUid = domainUid;
        this.direction = Integer.parseInt(direction);
        this.contact = contact;
        this.bridged = 0;
        this.haUuid = haUuid;
        this.userUid = userUid;
	this.eventId = eventId;
        this.region = region;
    }

    public void setBridged(int bridged) {
        this.bridged = bridged;
    }

    public int getBridged() {
        return this.bridged;
    }

    public void setStationId(long stationId) {
        this.stationId = stationId;
    }

    public long getStationId() {
        return stationId;
    }

    public void setIpv4(int ipv4) {
        this.ipv4 = ipv4;
    }

    public int getIpv4() {
        return ipv4;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    public void setCallId(String call_id) {
        this.callId = call_id;
    }

    public String getCallId() {
        return callId;
    }

    public void setVccCallId(String vccCallId) {
        this.vccCallId = vccCallId;
    }

    public String getVccCallId() {
        return vccCallId;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContact() {
        return contact;
    }

    public void setContactHost(int contactHost) {
        this.contactHost = contactHost;
    }

    public int getContactHost() {
        return contactHost;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBridgeUuid() {
        return bridge_uuid;
    }

    public void setBridgeUuid(String bridge_uuid) {
        this.bridge_uuid = bridge_uuid;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setSipToUser(String sip_to_user) {
        this.sipToUser = sip_to_user;
    }

    public String getSipToUser() {
        return sipToUser;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }

    public long getProviderId() {
        return providerId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }



    public String getDomainUid() {
        return domainUid;
    }

    public void setDomainUid(String domainUid) {
        this.domainUid = domainUid;
    }
     
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setHaUuid(String haUuid) {
        this.haUuid = haUuid;
    }

    public String getHaUuid() {
        return this.haUuid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getUserUid() {
        return this.userUid;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return this.eventId;
    }
  
     public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return this.region;
    }

    public String getToTag() {
        return this.toTag;
    }

    public void setToTag(String sip_to_tag) {
        this.toTag = sip_to_tag;
    }

    public String getFromTag() {
        return this.fromTag;
    }

    public void setFromTag(String sip_from_tag) {
        this.fromTag = sip_from_tag;
    }
    @Override
    public String toString() {
        // haUuid, userUid and eventId are not printed.
        return "StateDialog [StationId=" + stationId + "][ipv4=" + ipv4 + "][hostname=" + hostname + "][uuid=" + uuid + 
        "][bridge_uuid=" + bridge_uuid + "][callId=" + callId + "][vccCallId=" + vccCallId+
        "][sipToUser=" + sipToUser + "][providerId=" + providerId + 
        "][domainUid=" + domainUid+ "][state=" + state + "][direction=" + direction + "][region=" + region +"][toTag=" + toTag + 
        "][fromTag=" + fromTag + "][contact=" + contact  +"][contactHost=" + contactHost + "][bridged=" + bridged + "]";
    }

}
