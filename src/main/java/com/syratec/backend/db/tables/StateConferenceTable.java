/*
 * Inserts, updates, deletes and reads rows of the StateConference table, and lists a conference's
 * members from StateConferenceMember, all through the shared DBMysqlManager. The class is a lazily
 * created singleton holding no state. IPv4 text is converted to a packed int with Guava before it
 * is written, and 0 stands for no address. add stores the inbound call uuid, update stores the
 * outbound uuid and event id, and the lookups map rows with the StateConference and
 * StateConferenceMember row mappers, returning null when nothing matches.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class StateConferenceTable {
    private static final Logger logger = LoggerFactory.getLogger(StateConferenceTable.class);
    private static volatile StateConferenceTable dbStateConferenceTable = null;

    private StateConferenceTable() {}

    public static StateConferenceTable getInstance() {
        if (dbStateConferenceTable == null) {
            synchronized (StateConferenceTable.class) {
                if (dbStateConferenceTable == null) {
                    dbStateConferenceTable = new StateConferenceTable();
                }
            }
        }
        return dbStateConferenceTable;
    }

    // Add conference to the DB
    public long add(String domainUid, String conferenceUid,String uuid,String ipv4 ) {

        // Returns 0, the same as an insert that wrote nothing, when the domain or conference uid
        // is missing; uuid and ipv4 are optional.
        if (domainUid == null || domainUid.isEmpty() || conferenceUid == null || conferenceUid.isEmpty()) {
            return 0;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("StateConferenceTable add domainId:" + domainUid +
                ", StateConferenceTable add uuid:" + uuid +
                ", StateConferenceTable add conferenceUid:" + conferenceUid+
                ", StateConferenceTable add ipv4:" + ipv4);
        }

        String query = null;
        Object[] params = new Object[4];
        int ip=0;
        int i=0;
       
        // The address is parsed before any query is built, so a malformed address throws
        // IllegalArgumentException and nothing is written.
        if (ipv4!=null && !ipv4.isEmpty()) {
            InetAddress addr = InetAddresses.forString(ipv4);
            ip = InetAddresses.coerceToInteger(addr);
        }
        if(uuid!=null && !uuid.isEmpty()){
            if(ip !=0){
                // domainId is resolved from domainUid in ConfigDomain within the same statement,
                // as in the other three forms.
                query = "INSERT INTO StateConference (domainId, conferenceUid, inboundUuid, ipv4) VALUES ((SELECT domainId FROM ConfigDomain where domainUid=?),?, ?, ?);";
                params[i++] = domainUid;
                params[i++] = conferenceUid;
                params[i++] = uuid;
                params[i++] = ip;
            } else{
                query = "INSERT INTO StateConference (domainId, conferenceUid, inboundUuid) VALUES ((SELECT domainId FROM ConfigDomain where domainUid=?),?, ?);";
                params[i++] = domainUid;
                params[i++] = conferenceUid;
                params[i++] = uuid;   
            }
        } else if(ip !=0 ){
            query = "INSERT INTO StateConference (domainId, conferenceUid, ipv4) VALUES ((SELECT domainId FROM ConfigDomain where domainUid=?),?, ?);";
            params[i++] = domainUid;
            params[i++] = conferenceUid;  
            params[i++] = ip;
        } else{
            query = "INSERT INTO StateConference (domainId, conferenceUid) VALUES ((SELECT domainId FROM ConfigDomain where domainUid=?),?);";
            params[i++] = domainUid;
            params[i++] = conferenceUid;  
        }

        Object[] final_params = new Object[i];
        System.arraycopy(params, 0, final_params, 0, i);
        // The affected-row count is returned, not the new conferenceId.
        long rowCount = DBMysqlManager.instance().mysqlExecute(query, final_params);
        return rowCount;
    }

    //update conference in DB
    public boolean update(String conferenceUid, String uuid, String ipv4, String eventId) {
        // conferenceUid, uuid and ipv4 are all required; eventId may be null and is written as
        // given.
        if (ipv4 == null || ipv4.isEmpty() || uuid == null || uuid.isEmpty() || conferenceUid == null || conferenceUid.isEmpty()) {
            return false;
        }

        InetAddress addr = InetAddresses.forString(ipv4);
        int ip = InetAddresses.coerceToInteger(addr);

        // The uuid here goes into outboundUuid, while add and updateInboundUuid write inboundUuid.
        // eventId is stored, but StateConferenceMysqlRowMapper does not read it back.
        String query = "UPDATE StateConference SET outboundUuid=?, ipv4=?, eventId=? WHERE conferenceUid=?";
        Object[] params = new Object[4];
        params[0] = uuid;
        params[1] = ip;
        params[2] = eventId;
        params[3] = conferenceUid;

        int rowCount = DBMysqlManager.instance().mysqlExecute(query, params);
        if (rowCount == 0) {
            return false;
        } else {
            return true;
        }

    }

    //update inbound uuid,ipv4 in DB Using conferenceUid
    public boolean updateInboundUuid(String conferenceUid, String uuid,String ipv4) {
        if (uuid == null || uuid.isEmpty() || conferenceUid == null || conferenceUid.isEmpty()) {
            return false;
        }

        //Convert the Ipv4 string to int

        int ip = 0;
        // The address is optional here, but a missing one still writes ipv4 = 0 and replaces any
        // stored address.
        if (ipv4 != null && !ipv4.isEmpty()) {
            InetAddress addr = InetAddresses.forString(ipv4);
            ip = InetAddresses.coerceToInteger(addr);
        }

        String query = "UPDATE StateConference SET ipv4=?,inboundUuid=? WHERE conferenceUid=?";
        Object[] params = new Object[3];
        params[0] = ip;
        params[1] = uuid;
        params[2] = conferenceUid;
        int rowCount = DBMysqlManager.instance().mysqlExecute(query, params);
        if (rowCount == 0) {
            return false;
        } else {
            return true;
        }

    }

    //update ipv4 in DB Using conferenceUid
    public boolean updateIpv4(String conferenceUid,String ipv4) {
        // Both arguments are required, and only the ipv4 column changes.
        if (ipv4 == null || ipv4.isEmpty() || conferenceUid == null || conferenceUid.isEmpty()) {
            return false;
        }

        //Convert the Ipv4 string to int
        InetAddress addr = InetAddresses.forString(ipv4);
        int ip = InetAddresses.coerceToInteger(addr);

        String query = "UPDATE StateConference SET ipv4=? WHERE conferenceUid=?";
        Object[] params = new Object[2];
        params[0] = ip;
        params[1] = conferenceUid;
        int rowCount = DBMysqlManager.instance().mysqlExecute(query, params);
        if (rowCount == 0) {
            return false;
        } else {
            return true;
        }
    }
  
    // Delete conference for the conferenceUid
    public boolean delete( String conferenceUid) {

        // No argument check; every row with this conferenceUid is deleted.
        String query = "DELETE FROM StateConference WHERE conferenceUid=?";
        Object[] params = new Object[1];
        params[0] = conferenceUid;
        int rowCount = DBMysqlManager.instance().mysqlExecute(query, params);
        if (rowCount == 0) {
            return false;
        } else {
            return true;
        }

    }

    // To get Conference for conferenceUid
    public StateConference getByConferenceUid(String conferenceUid) {

        // If several rows share the uid, the one with the newest rowTime is returned.
        String query = "SELECT * FROM StateConference WHERE conferenceUid=? order by rowTime DESC LIMIT 1;";

        Object[] params = new Object[1];
        params[0] = conferenceUid;

        RowMapper<StateConference> rowMapper = new StateConferenceMysqlRowMapper();
        StateConference row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
        if (row == null) {
            logger.warn("get: No conference found in DB for the name:" + conferenceUid);
            return null;
        }

        return row;
    }

    // To get Conference for Id
    public StateConference getById(String confId) {

        // confId is bound as text against the numeric conferenceId column, and MySQL converts it
        // for the comparison.
        String query = "SELECT * FROM StateConference WHERE conferenceId=? order by rowTime DESC LIMIT 1;";

        Object[] params = new Object[1];
        params[0] = confId;

        RowMapper<StateConference> rowMapper = new StateConferenceMysqlRowMapper();
        StateConference row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
        if (row == null) {
            logger.warn("get: No conference found in DB for the ID:" + confId);
            return null;
        }

        return row;
    }

    // To get Conference members for conference Id
    public List<StateConferenceMember> getMembers(String confId) {

        // Member rows are read here directly, with the same mapper that StateConferenceMemberTable
        // uses.
        String query = "SELECT * FROM StateConferenceMember WHERE conferenceId=?";
        Object[] params = new Object[1];
        params[0] = confId;
        RowMapper<StateConferenceMember> rowMapper = new StateConferenceMemberMysqlRowMapper();
        List<StateConferenceMember> list = DBMysqlManager.instance().mysqlExecSelectMultiRows(query, params, rowMapper);
        // No match gives null rather than an empty list, so callers must check for null before
        // iterating.
        if (list == null || list.isEmpty()) {
            logger.warn("getMembers: No matching rows found in DB ");
            return null;
        }

        return list;
    }

}
