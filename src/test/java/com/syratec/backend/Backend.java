package com.syratec.backend;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: calls the deployed WAR as FreeSWITCH would, reads and writes the tables through
 * JDBC, and runs the stand-in of stubs/ on 127.0.0.1:8080, keeping the lines it prints.
 */
public final class Backend {
	static final String URL = "http://127.0.0.1:8081/backend";
	static final HttpClient HTTP = HttpClient.newHttpClient();
	/**
	 * Copy-on-write, so the reader thread can add lines while waiting tests iterate over them.
	 */
	static final List<String> STAND_IN_LINES = new CopyOnWriteArrayList<>();
	private static Process standIn;

	private Backend() {
	}

	public static HttpResponse<String> post(String path, String form) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(URL + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build();
		return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
	}

	public static HttpResponse<String> get(String pathAndQuery) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(URL + pathAndQuery)).build();
		return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Opens a new connection on each call. conf/backend.properties is read relative to the working
	 * directory.
	 */
	public static Connection db() throws Exception {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream("conf/backend.properties")) {
			props.load(in);
		}
		return DriverManager.getConnection("jdbc:mariadb://" + props.getProperty("backend.database.ipaddress") + ":"
				+ props.getProperty("backend.database.port") + "/" + props.getProperty("backend.database.keyspace"),
				props.getProperty("backend.database.username"), props.getProperty("backend.database.password"));
	}

	/** Runs one statement with its parameters. */
	public static void sql(String statement, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(statement)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters count from 1, hence i + 1.
				ps.setObject(i + 1, params[i]);
			}
			ps.execute();
		}
	}

	/** The first column of the first row, or null when there is no row. */
	public static String value(String query, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(query)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Empties the state tables and puts one farm, domain, user, number and two stations back. */
	public static void resetTables() throws Exception {
		// Emptied before the inserts so the fixed ids below cannot clash with rows left by an
		// earlier test.
		for (String table : new String[] {"ConfigFarm", "ConfigDomain", "ConfigUser", "ConfigNumber", "ConfigStation",
				"ConfigSound", "ConfigSipProviderErrorCodes", "StateDialog", "StateConference",
				"StateConferenceMember", "StateRegistration"}) {
			sql("DELETE FROM " + table);
		}
		sql("INSERT INTO ConfigFarm (farmId, farmUid, feVip) VALUES (1, 'farm1', '127.0.0.1')");
		sql("INSERT INTO ConfigDomain (domainId, domainUid, farmId, name, vccUrl) VALUES (1, 'dom1', 1, 'example.org', ?)",
				"http://127.0.0.1:8080/mcl");
		sql("INSERT INTO ConfigUser (userId, domainId, userUid) VALUES (1, 1, 'user1')");
		sql("INSERT INTO ConfigNumber (number, userId) VALUES ('15550001', 1)");
		// Station 1 has a password and no ha1. Station 2 has an empty password and a stored ha1.
		// The directory tests use both.
		sql("INSERT INTO ConfigStation (stationId, domainId, stationUid, username, password, ha1) VALUES "
				+ "(1, 1, 'st1', '1001', 'secret', NULL), (2, 1, 'st2', '1002', '', 'storedha1')");
	}

	/** Starts the stand-in once, as the README starts it. */
	public static synchronized void startStandIn() throws Exception {
		// Started at most once per JVM. Later calls return at once, and the shutdown hook stops
		// the process.
		if (standIn != null) {
			return;
		}
		// stderr is merged into stdout so one reader drains both, and the process cannot stall on
		// an unread pipe.
		standIn = new ProcessBuilder("java", "stubs/VccStandIn.java").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		// Blocks until the first line arrives. A null here means the process ended before
		// printing.
		String first = out.readLine();
		if (first == null || !first.startsWith("VCC stand-in listening")) {
			throw new IllegalStateException("stand-in did not start: " + first);
		}
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					STAND_IN_LINES.add(line);
				}
			} catch (Exception e) {
				// the stand-in ended
			}
		});
		// Daemon, so this reader never keeps the JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits up to ten seconds for a request line of the stand-in that starts with the given text. */
	public static String awaitRequest(String start) throws Exception {
		// 100 polls of 100 ms give the ten seconds. Lines are never removed, so a line from an
		// earlier test also matches; each test needs its own event ids.
		for (int i = 0; i < 100; i++) {
			for (String line : STAND_IN_LINES) {
				if (line.startsWith(start)) {
					return line;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no request " + start + " among " + STAND_IN_LINES);
	}

	/** Asserts that no request line starting with any of the given texts arrives within two seconds. */
	public static void assertNoRequest(String... starts) throws Exception {
		// Absence can only be shown by waiting. A request that arrives after the two seconds goes
		// unseen.
		Thread.sleep(2000);
		for (String line : STAND_IN_LINES) {
			for (String start : starts) {
				if (line.startsWith(start)) {
					throw new AssertionError("unexpected request " + line);
				}
			}
		}
	}

	/** Waits up to ten seconds for the query to give the expected value. */
	public static void awaitValue(String expected, String query, Object... params) throws Exception {
		String actual = null;
		for (int i = 0; i < 100; i++) {
			actual = value(query, params);
			// A null expected matches only a missing row or a NULL column.
			if (expected == null ? actual == null : expected.equals(actual)) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(query + " gave " + actual + ", not " + expected);
	}
}
