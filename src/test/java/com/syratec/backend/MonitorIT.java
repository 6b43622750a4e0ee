/*
 * Checks that the heartbeat and version endpoints, both under /v1 and at the root, return fixed
 * texts. Root answers are trimmed first; /v1 answers must match exactly.
 */
package com.syratec.backend;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The monitoring calls of the started server. */
public class MonitorIT {

	@Test
	public void monitoringCallsAnswerTheirTexts() throws Exception {
		assertEquals("OK", Backend.get("/v1/heartbeat").body());
		assertEquals("1.167 Tue Mar 31 05:00:31 MSK 2020", Backend.get("/v1/buildVersion").body());
		assertEquals("OK", Backend.get("/heartbeat").body().trim());
		assertEquals("11.0.2 Thu Aug  1 14:14:40 MSK 2019", Backend.get("/version").body().trim());
		assertEquals("2", Backend.get("/buildVersion").body().trim());
	}
}
