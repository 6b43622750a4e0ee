/*
 * Holds one conference state record: the database id, its domain, the conference uid, the inbound
 * and outbound call uuids and an IPv4 address packed into an int. StateConferenceMysqlRowMapper
 * builds it from a database row by calling the setters one field at a time, while the second
 * constructor takes the address as text and converts it on the way in.
 */
package com.syratec.backend.db.tables;

import com.google.common.net.InetAddresses;

import java.net.InetAddress;

public class StateConference {
    private long conferenceId;
    private long domainId;
    private String  conferenceUid;
    private String inboundUuid;
    private String outboundUuid;
    private int ipv4;



    public StateConference() {
        conferenceId = 0;
        domainId = 0;
        conferenceUid = null;
        inboundUuid = null;
        outboundUuid = null;
        ipv4 = 0;
    }

    /**
     * conferenceId is not set here and stays 0; only a mapped database row or setConferenceId
     * fills it. A null or empty ipv4 leaves the address at 0.
     */
    public StateConference(long domainId,
                           String conferenceUid, String inboundUuid, String outboundUuid, String ipv4) {
        if (ipv4 != null && !ipv4.isEmpty()) {
            InetAddress addr = InetAddresses.forString(ipv4);
            this.ipv4 = InetAddresses.coerceToInteger(addr);
        }
        this.conferenceUid = conferenceUid;
        this.inboundUuid = inboundUuid;
        this.outboundUuid = outboundUuid;
        this.domainId = domainId;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public long getConferenceId() {
        return conferenceId;
    }

    public void setConferenceUid(String conferenceUid) {
        this.conferenceUid = conferenceUid;
    }

    public String getConferenceUid() {
        return conferenceUid;
    }

    public void setOutboundUuid(String outboundUuid) {
        this.outboundUuid = outboundUuid;
    }

    public String getOutboundUuid() {
        return outboundUuid;
    }

    public String getInboundUuid() {
        return inboundUuid;
    }

    public void setInboundUuid(String inboundUuid) {
        this.inboundUuid = inboundUuid;
    }

    public void setDomainId(long domainId) {
        this.domainId = domainId;
    }

    public long getDomainId() {
        return domainId;
    }


    public void setIpv4(int ipv4) {
        this.ipv4 = ipv4;
    }

    public int getIpv4() {
        return ipv4;
    }

    @Override
    public String toString() {
        return "StateConference [conferenceId=" + conferenceId + "][domainId=" + domainId + "][conferenceUid=" + conferenceUid+ "][inboundUuid="+inboundUuid +
                "][outboundUuid=" + outboundUuid + "][ipv4=" + ipv4 + "]";
    }
}
