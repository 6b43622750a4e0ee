/*
 * Turns each row of a StateConferenceMember query into a StateConferenceMember by reading its
 * columns by name, and keeps the last row it built so toString can show it.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class StateConferenceMemberMysqlRowMapper implements RowMapper<StateConferenceMember> {
    private static final Logger log = LoggerFactory.getLogger(StateConferenceMemberMysqlRowMapper.class);

    //To get row from RowMapper
    private StateConferenceMember stateConferenceMember = null;

    @Override
    public StateConferenceMember mapRow(ResultSet rs, int rowNum) throws SQLException {

        // A fresh object per row, so the rows of one query never share state.
        StateConferenceMember row = new StateConferenceMember();
        try {
            // The column names must match the StateConferenceMember table exactly; an unknown
            // column raises SQLException, which is passed on.
            row.setId(rs.getInt("id"));
            row.setUuid(rs.getString("uuid"));
            row.setMemberId(rs.getLong("memberId"));
            row.setConferenceId(rs.getLong("conferenceId"));
        } catch (SQLException e) {
            log.error("Database exception reading a row of StateConference:" + e.getMessage());
            throw e;
        }
        // Only the latest row is kept; in a multi-row query each call overwrites the one before.
        stateConferenceMember = row;
        return row;
    }

    @Override
    public String toString() {
        // Before any row has been mapped, toString gives an empty string.
        if (stateConferenceMember == null) {
            return "";
        }

        return stateConferenceMember.toString();
    }
}
