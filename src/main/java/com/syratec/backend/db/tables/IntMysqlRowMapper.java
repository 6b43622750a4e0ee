package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Maps the first column of a row to an Integer.
 */
public class IntMysqlRowMapper implements RowMapper<Integer> {
	private static final Logger log = LoggerFactory.getLogger(IntMysqlRowMapper.class);

	@Override
	public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Stays 0 when the column is SQL NULL; a SQLException is logged and passed on.
		int response = 0;

		try {
			response = rs.getInt(1);
		} catch (SQLException e) {
			log.error("Database exception reading a int");
			throw e;
		}

		return response;
	}
}
