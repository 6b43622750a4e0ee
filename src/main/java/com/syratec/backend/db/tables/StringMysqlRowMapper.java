package com.syratec.backend.db.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Returns only the first column of each row.
 */
public class StringMysqlRowMapper implements RowMapper<String> {

	private static final Logger log = LoggerFactory.getLogger(StringMysqlRowMapper.class);
	private String value = null;
	
	public StringMysqlRowMapper() {
	}

	@Override
	public String mapRow(ResultSet rs, int rowNum) throws SQLException {
		String response = null;
		try {
			response = rs.getString(1);
		} catch (SQLException e) {
			// A read failure is logged and passed on, so it is never taken for an SQL NULL.
			log.error("Database exception reading a string");
			throw e;
		}
		return response;
	}

	@Override
	public String toString() {
		// value is never assigned, so this always returns an empty string.
		if (value == null) {
			return "";
		}
		return value;
	}
}
