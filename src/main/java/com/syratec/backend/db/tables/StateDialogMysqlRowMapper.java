/*
 * Turns each row of a StateDialog query into a StateDialog by reading its columns by name through
 * the setters, and keeps the last row it built so toString can show it. A read that fails is
 * logged with its message and the SQLException passed on.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class StateDialogMysqlRowMapper implements RowMapper<StateDialog> {
    private static final Logger log = LoggerFactory.getLogger(StateDialogMysqlRowMapper.class);

    //To get row from RowMapper
    private StateDialog stateDialog = null;

    @Override
    public StateDialog mapRow(ResultSet rs, int rowNum) throws SQLException {

        // No stationId column is read, so stationId stays 0 on every mapped dialog.
        StateDialog row = new StateDialog();
        try {

            // Every column named here must exist in the result set; one missing column fails the
            // whole read.
            row.setIpv4(rs.getInt("ipv4"));
            row.setHostname(rs.getString("hostname"));
            row.setCallId(rs.getString("callId"));
            row.setVccCallId(rs.getString("vccCallId"));
            row.setUuid(rs.getString("uuid"));
            row.setBridgeUuid(rs.getString("bridgeUuid"));
            row.setHaUuid(rs.getString("haUuid"));
            row.setSipToUser(rs.getString("sipToUser"));
            row.setProviderId(rs.getLong("providerId"));
            row.setToTag(rs.getString("toTag"));
            row.setFromTag(rs.getString("fromTag"));
            row.setState(rs.getInt("state"));
            row.setDomainUid(rs.getString("domainUid"));
            row.setUserUid(rs.getString("userUid"));
            row.setEventId(rs.getString("eventId"));
            row.setDirection(rs.getInt("direction"));
            row.setContact(rs.getString("contact"));
            row.setContactHost(rs.getInt("contactHost"));
            row.setBridged(rs.getInt("bridged"));
            row.setProviderId(rs.getLong("providerId"));
            row.setRegion(rs.getString("region"));
        } catch (SQLException e) {
            log.info("Database exception reading a row of StateDialog:" + e.getMessage());
            throw e;
        }
        // Only the latest row is kept; each mapRow call overwrites the one before.
        stateDialog = row;
        return row;
    }

    @Override
    public String toString() {
        // Before any row has been mapped, toString returns an empty string.
        if (stateDialog == null) {
            return "";
        }

        return stateDialog.toString();
    }
}
