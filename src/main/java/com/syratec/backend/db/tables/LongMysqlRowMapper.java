/*
 * Maps each result row to the long in its first column, so any query that selects a single numeric
 * value can be read through it.
 */
package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class LongMysqlRowMapper implements RowMapper<Long> {
    private static final Logger log = LoggerFactory.getLogger(LongMysqlRowMapper.class);


    @Override
    public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
        // A SQLException is logged without its message and passed on.
        long response = 0;
        try {
            // getLong returns 0 for SQL NULL, so a NULL column and a real zero give the same
            // result.
            response = rs.getLong(1);
        } catch (SQLException e) {
            log.error("Database exception reading a long");
            throw e;
        }
        return response;
    }
}
