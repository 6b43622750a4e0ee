/*
 * Holds one conference member record: the conference it belongs to, its member id, the call uuid
 * and an int id. StateConferenceMemberMysqlRowMapper fills every field from a row, and
 * StateConferenceMemberTable inserts only conferenceId, uuid and id but reads back the whole row.
 */
package com.syratec.backend.db.tables;

public class StateConferenceMember {
    private long conferenceId;
    private long memberId;
    private String uuid;
    private int id;

    public StateConferenceMember() {
        conferenceId = 0;
        memberId = 0;
        uuid = null;
        id = 0;
    }

    /**
     * memberId is not taken here and stays 0 until a mapped row or setMemberId sets it.
     */
    public StateConferenceMember(long conferenceId, String uuid, int id) {
        this.uuid = uuid; 
        this.conferenceId = conferenceId;
        this.id=id;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public long getConferenceId() {
        return conferenceId;
    }


    
   public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
    
    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getMemberId() {
        return memberId;
    }

  
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
    


    @Override
    public String toString() {
        return "StateConference [conferenceId=" + conferenceId + "][memberId=" + memberId + "][uuid=" + uuid + "][id="+id+"]";
    }
}
