/*
 * Turns each row of a StateConference query into a StateConference by reading six columns by name,
 * and keeps the last row it built so toString can show it. A column that cannot be read is logged
 * with its message and the SQLException passed on.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class StateConferenceMysqlRowMapper implements RowMapper<StateConference> {
    private static final Logger log = LoggerFactory.getLogger(StateConferenceMysqlRowMapper.class);

    //To get row from RowMapper
    private StateConference stateConference = null;

    @Override
    public StateConference mapRow(ResultSet rs, int rowNum) throws SQLException {

        StateConference row = new StateConference();
        try {
            // getInt gives 0 for a NULL ipv4, the same value the model uses for no address.
            row.setIpv4(rs.getInt("ipv4"));
            row.setConferenceUid(rs.getString("conferenceUid"));
            row.setInboundUuid(rs.getString("inboundUuid"));
            row.setOutboundUuid(rs.getString("outboundUuid"));
            row.setDomainId(rs.getLong("domainId"));
            row.setConferenceId(rs.getLong("conferenceId"));

        } catch (SQLException e) {
            log.error("Database exception reading a row of StateConference:" + e.getMessage());
            throw e;
        }
        // Only the latest row is kept; a later mapRow call overwrites it.
        stateConference = row;
        return row;
    }

    @Override
    public String toString() {
        if (stateConference == null) {
            return "";
        }

        return stateConference.toString();
    }
}
