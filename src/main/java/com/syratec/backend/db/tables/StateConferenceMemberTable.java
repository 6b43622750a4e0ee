/*
 * Inserts, removes and looks up conference members in the StateConferenceMember table through the
 * shared DBMysqlManager, resolving a conference's numeric id from its uid inside the SQL itself.
 * The class is a lazily created singleton with no state of its own. Write methods turn the
 * affected-row count into a boolean, and the lookup maps its row with
 * StateConferenceMemberMysqlRowMapper and returns null when nothing matches.
 */
package com.syratec.backend.db.tables;

import com.syratec.backend.db.DBMysqlManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class StateConferenceMemberTable {
    private static final Logger logger = LoggerFactory.getLogger(StateConferenceMemberTable.class);
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile StateConferenceMemberTable dbStateConferenceMemberTable = null;

    private StateConferenceMemberTable() {
    }

    public static StateConferenceMemberTable getInstance() {
        // The outer check skips the lock once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from each creating one.
        if (dbStateConferenceMemberTable == null) {
            synchronized (StateConferenceMemberTable.class) {
                if (dbStateConferenceMemberTable == null) {
                    dbStateConferenceMemberTable = new StateConferenceMemberTable();
                }
            }
        }
        return dbStateConferenceMemberTable;
    }

    // Add conference member to the DB
    public boolean add(String confUid, String uuid, String id) {

        // Any null or empty argument returns false before the database is touched.
        if (confUid == null || confUid.isEmpty() ||
                uuid == null || uuid.isEmpty() ||
                id == null || id.isEmpty()) {
            return false;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("StateConferenceMemberTable add confUid:" + confUid + ", StateConferenceMemberTable add uuid:" + uuid + ", StateConferenceMemberTable add id:" + id);
        }

        // The subquery looks up the conference's numeric id from confUid within the same
        // statement, so the caller needs no separate read.
        String query = "INSERT INTO StateConferenceMember (conferenceId, uuid, id) VALUES ((SELECT conferenceId FROM StateConference WHERE conferenceUid=?),?,?);";
        Object[] params = new Object[3];
        params[0] = confUid;
        params[1] = uuid;
        params[2] = id;
        // A count of 0 from mysqlExecute is reported as false, any other count as true.
        int rowCount = DBMysqlManager.instance().mysqlExecute(query, params);
        if (rowCount == 0) {
            return false;
        } else {
            return true;
        }
    }


    // Delete conference Member for the confUid and uuid
    public boolean delete(String confUid, String uuid) {
        if (confUid == null || confUid.isEmpty() || uuid == null || uuid.isEmpty()) {
            return false;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("StateConferenceMemberTable delete confUid:" + confUid + ", StateConferenceMemberTable delete uuid:" + uuid);
        }

        String query = "DELETE FROM StateConferenceMember WHERE uuid=? AND conferenceId=(SELECT conferenceId FROM StateConference WHERE conferenceUid =?)";
        Object[] params = new Object[2];
        // Bind order follows the placeholders: uuid first, then confUid for the subquery.
        params[0] = uuid;
        params[1] = confUid;
        int rowCount = DBMysqlManager.instance().mysqlExecute(query, params);
        if (rowCount == 0) {
            return false;
        } else {
            return true;
        }

    }

    // Delete conference Member for the uuid
    public boolean delete(String uuid) {

        // No argument check here, and the uuid is matched across every conference, so all member
        // rows carrying it are removed.
        String query = "DELETE FROM StateConferenceMember WHERE uuid=?";
        Object[] params = new Object[1];
        params[0] = uuid;
        int rowCount = DBMysqlManager.instance().mysqlExecute(query, params);
        if (rowCount == 0) {
            return false;
        } else {
            return true;
        }

    }

    // To get Conference member for uuid
    public StateConferenceMember get(String uuid) {

        // Get member for the Uuid
        String query = "SELECT * FROM StateConferenceMember WHERE uuid=?;";

        Object[] params = new Object[1];
        params[0] = uuid;

        // A new mapper per call, since the mapper keeps the last row it built.
        RowMapper<StateConferenceMember> rowMapper = new StateConferenceMemberMysqlRowMapper();
        StateConferenceMember row = DBMysqlManager.instance().mysqlExecSelectOneRow(query, params, rowMapper);
        if (row == null) {
            logger.warn("get: No conference member found in DB for the uuid:" + uuid);
            return null;
        }

        return row;
    }

}
