/*
 * Integration tests for the XML documents the server returns to FreeSWITCH for configuration,
 * directory and dialplan requests. Each test resets the tables, posts a form and checks substrings
 * of the returned document. Where the dialplan writes state, the test reads StateDialog or
 * StateConference back through JDBC. Only the inbound-call test starts the VCC stub, because only
 * its INIT event is awaited.
 */
package com.syratec.backend;

import static com.syratec.backend.Backend.post;
import static com.syratec.backend.Backend.sql;
import static com.syratec.backend.Backend.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;

/** The XML documents of /configuration, /directory and /dialplan. */
public class FreeswitchXmlIT {

	/** 192.168.0.1 as a signed INT, as Guava's coerceToInteger stores it. */
	private static final int FS_IP = -1062731775;

	@Before
	public void setUp() throws Exception {
		// Restores the domain, user, number and two stations that the directory and inbound tests
		// rely on, and clears the state rows left by earlier tests.
		Backend.resetTables();
	}

	private static String dialplan(String form) throws Exception {
		// Every dialplan request names the default context. The check below fails with the whole
		// body when any other document, or none, comes back.
		String body = post("/dialplan", "section=dialplan&Hunt-Context=default&" + form).body();
		assertTrue(body, body.contains("<context name=\"default\">"));
		return body;
	}

	private static void assertContains(String body, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in " + body, body.contains(part));
		}
	}

	@Test
	public void configurationAnswersNotFoundAndOtherSectionsNoView() throws Exception {
		// A configuration request gets a document whose result section says not found. A request
		// with another section name is answered with HTTP 404.
		assertContains(post("/configuration", "section=configuration&key_value=sofia.conf").body(),
				"<document type=\"freeswitch/xml\">", "<section name=\"result\">", "<result status=\"not found\"/>");
		assertEquals(404, post("/configuration", "section=languages").statusCode());
	}

	@Test
	public void directoryWithPasswordHashesUserDomainAndPassword() throws Exception {
		// Station 1001 has a clear password, so the expected a1-hash is the MD5 of sip_from_user,
		// the requested domain and the password, joined by colons.
		String body = post("/directory", "section=directory&domain=10.0.0.5&sip_from_user=1001"
				+ "&sip_contact_user=1001&sip_contact_host=10.0.0.9").body();
		// BigInteger with signum 1 reads the digest as a positive number, and %032x pads it to 32
		// lowercase hex digits, keeping the leading zeros that toString would drop.
		String ha1 = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest("1001:10.0.0.5:secret".getBytes("UTF-8"))));
		// The contact parameters come back as user variables next to the domain_uid of the
		// station's domain. With a password, the domain element carries the requested domain.
		assertContains(body, "<section name=\"directory\">", "<domain name=\"10.0.0.5\">", "<user id=\"1001\">",
				"<param name=\"a1-hash\" value=\"" + ha1 + "\"/>", "<variable name=\"domain_uid\" value=\"dom1\"/>",
				"<variable name=\"sip_contact_user\" value=\"1001\"/>",
				"<variable name=\"sip_contact_host\" value=\"10.0.0.9\"/>");
	}

	@Test
	public void directoryWithoutPasswordUsesStoredHa1AndDomainNameAndUnknownUserGetsNoView() throws Exception {
		// Station 1002 has an empty password, so its stored ha1 is returned unchanged, and the
		// domain element carries the stored domain name instead of the requested domain.
		assertContains(post("/directory", "section=directory&domain=10.0.0.5&sip_from_user=1002").body(),
				"<domain name=\"example.org\">", "<param name=\"a1-hash\" value=\"storedha1\"/>");
		// A user with no station row gets HTTP 404.
		assertEquals(404, post("/directory", "section=directory&domain=10.0.0.5&sip_from_user=9999").statusCode());
	}

	@Test
	public void mrcpFaxGetsToneDetection() throws Exception {
		// Type fax answers and adds a tone_detect whose data ends with the analyzetime value of
		// 3000.
		assertContains(dialplan("Caller-Destination-Number=777&variable_type=fax&variable_analyzetime=3000"),
				"expression=\"^777$\"", "<action application=\"answer\"/>", "tone_detect\" data=\"fax 1100,2100 r +3000");
	}

	@Test
	public void mrcpWithoutGreetingTimeOrTypeGetsSpeechDetection() throws Exception {
		// A greeting time of 0, like a missing type, gives speech detection with only
		// no-input-timeout set to analyzetime, and no recognition-timeout at all.
		String body = dialplan("Caller-Destination-Number=777&variable_type=human&variable_analyzetime=3000"
				+ "&variable_maxamgreetingtime=0");
		assertContains(body, "detect_speech\" data=\"unimrcp {start-input-timers=true,no-input-timeout=3000}");
		assertTrue(body, !body.contains("recognition-timeout"));
		assertContains(dialplan("Caller-Destination-Number=777&variable_analyzetime=3000"),
				"detect_speech\" data=\"unimrcp {start-input-timers=true,no-input-timeout=3000}");
	}

	@Test
	public void mrcpWithGreetingTimeSumsRecognitionTime() throws Exception {
		// With a greeting time, speech-complete-timeout takes it and recognition-timeout is the
		// sum: 3000 + 2000 = 5000.
		assertContains(dialplan("Caller-Destination-Number=777&variable_type=human&variable_analyzetime=3000"
				+ "&variable_maxamgreetingtime=2000"),
				"no-input-timeout=3000,speech-complete-timeout=2000,recognition-timeout=5000}");
	}

	@Test
	public void ttsSpeaksDecodedText() throws Exception {
		// The two marker tokens in ttsdata are expected to be replaced by the characters shown in
		// the asserted speak data.
		assertContains(dialplan("Caller-Destination-Number=TTS&variable_ttsdata=Hello%20MCLSSEEMMII%20press%20MCLHHAASSHH"),
				"expression=\"^TTS$\"", "<action application=\"answer\"/>",
				"<action application=\"speak\" data=\"unimrcp|default|Hello ; press #\"/>");
	}

	@Test
	public void callToSipUserBridgesAndStoresBridgeUuid() throws Exception {
		// A dialog whose contact equals the dialed number, on the same FreeSWITCH address, lets a
		// call from Caller-Username FS be bridged. uuid-b is bridged to uuid-a and stored on
		// uuid-a's row as bridgeUuid with bridged set to 1.
		sql("INSERT INTO StateDialog (ipv4, callId, uuid, sipToUser, contact) VALUES (?, 'c1', 'uuid-a', '2001', '2001')", FS_IP);
		assertContains(dialplan("Caller-Destination-Number=2001&Caller-Username=FS&FreeSWITCH-IPv4=192.168.0.1"
				+ "&Channel-Call-UUID=uuid-b"), "data=\"api_result=${uuid_bridge uuid-b uuid-a}\"");
		assertEquals("uuid-b", value("SELECT bridgeUuid FROM StateDialog WHERE uuid='uuid-a'"));
		assertEquals("1", value("SELECT bridged FROM StateDialog WHERE uuid='uuid-a'"));
	}

	@Test
	public void monitorCallEavesdropsAndStoresHaUuid() throws Exception {
		sql("INSERT INTO StateDialog (ipv4, callId, uuid, sipToUser, contact) VALUES (?, 'c1', 'uuid-a', '2001', '2001')", FS_IP);
		// Caller-Username FS_monitor instead transfers the new channel to eavesdrop on uuid-a, and
		// the channel is stored as haUuid.
		assertContains(dialplan("Caller-Destination-Number=2001&Caller-Username=FS_monitor&FreeSWITCH-IPv4=192.168.0.1"
				+ "&Channel-Call-UUID=uuid-m"), "data=\"api_result=${uuid_transfer uuid-m eavesdrop:uuid-a inline}\"");
		assertEquals("uuid-m", value("SELECT haUuid FROM StateDialog WHERE uuid='uuid-a'"));
	}

	@Test
	public void inboundCallToKnownDidParksAndSendsInit() throws Exception {
		// The INIT event is awaited from the stub, so this test has to start it.
		Backend.startStandIn();
		// This sound path for domain 1 is expected back as not_available_sound among the dialplan
		// variables.
		sql("INSERT INTO ConfigSound (domainId, path) VALUES (1, '/sounds/na.wav')");
		// The dialog of the incoming call exists first; the dialplan then fills in its eventId,
		// domainUid and providerId.
		sql("INSERT INTO StateDialog (ipv4, callId, uuid, sipToUser) VALUES (?, 'in-1@h', 'uuid-in', '15550001')", FS_IP);
		String body = dialplan("Caller-Destination-Number=15550001&variable_sip_req_user=15550001"
				+ "&Caller-Username=%2B4930111&Caller-Caller-ID-Number=%2B4930111&Channel-Call-UUID=uuid-in"
				+ "&FreeSWITCH-IPv4=192.168.0.1&variable_sip_call_id=in-1%40h&Event-Date-Timestamp=1700000000");
		// The event id is made by the server, so the test reads it back and then looks for it in
		// both the dialplan and the INIT request line.
		String eventId = value("SELECT eventId FROM StateDialog WHERE uuid='uuid-in'");
		assertEquals("dom1", value("SELECT domainUid FROM StateDialog WHERE uuid='uuid-in'"));
		// With no variable_five9_data, the stored providerId is expected to be 1.
		assertEquals("1", value("SELECT providerId FROM StateDialog WHERE uuid='uuid-in'"));
		assertContains(body, "expression=\"^15550001$\"", "event_id=" + eventId + "\"", "user_id=user1\"",
				"playback_delimiter=|\"", "not_available_sound=/sounds/na.wav\"", "<action application=\"park\"/>");
		assertTrue(body, !body.contains("jitterbuffer"));
		String init = Backend.awaitRequest("PUT /mcl/event/" + eventId
				+ "/user/0/call/in-1@h/conference/0/inboundCall/name/INIT/status/INIT ");
		// The INIT body carries the caller number with %2B decoded, user1 as the owner of the
		// dialed number, and Event-Date-Timestamp unchanged.
		assertContains(init, "\"ani\":\"+4930111\"", "\"userId\":\"user1\"", "\"timestamp\":\"1700000000\"");
	}

	@Test
	public void inboundCallStoresTheProviderIdOfItsDataAndToleratesShortDataAndInfoWithoutDnis() throws Exception {
		// Both dialogs share the FreeSWITCH address and the dialed number and differ only in uuid.
		sql("INSERT INTO StateDialog (ipv4, callId, uuid, sipToUser) VALUES (?, 'p-1', 'uuid-p1', '15550001'), "
				+ "(?, 'p-2', 'uuid-p2', '15550001')", FS_IP, FS_IP);
		String call = "Caller-Destination-Number=15550001&variable_sip_req_user=15550001&Caller-Username=%2B4930111"
				+ "&FreeSWITCH-IPv4=192.168.0.1&Channel-Call-UUID=";
		// providerId is read from the semicolon-separated key=value pairs of variable_five9_data;
		// here it is the third of four, giving 7.
		dialplan(call + "uuid-p1&variable_five9_data=a%3D1%3Bb%3D2%3BproviderId%3D7%3BgroupName%3Dg");
		assertEquals("7", value("SELECT providerId FROM StateDialog WHERE uuid='uuid-p1'"));
		// When providerId=7 is the only pair and variable_five9_info has no dnis, the call still
		// parks for user1, but the stored providerId stays 1.
		assertContains(dialplan(call + "uuid-p2&variable_five9_data=providerId%3D7&variable_five9_info=ani%3D1"),
				"user_id=user1\"", "<action application=\"park\"/>");
		assertEquals("1", value("SELECT providerId FROM StateDialog WHERE uuid='uuid-p2'"));
	}

	@Test
	public void inboundCallToUnknownDidRedirectsToBackupSbc() throws Exception {
		// A number with no ConfigNumber row is redirected to the same number at the backup SBC
		// host instead of being parked.
		assertContains(dialplan("Caller-Destination-Number=15559999&variable_sip_req_user=15559999"
				+ "&Caller-Username=%2B4930111&Channel-Call-UUID=uuid-x&FreeSWITCH-IPv4=192.168.0.1"),
				"<action application=\"redirect\" data=\"sip:15559999@sbc.example\"/>");
	}

	@Test
	public void conferenceLoopbackJoinsConferenceAndStoresInboundUuid() throws Exception {
		// The conference row exists beforehand. The loopback call joins it and writes the channel
		// uuid and the packed FreeSWITCH address into the row.
		sql("INSERT INTO StateConference (domainId, conferenceUid) VALUES (1, 'conf1_dom1')");
		assertContains(dialplan("Caller-Destination-Number=CONFLOOP-conf1_dom1&Caller-Username=x"
				+ "&Channel-Call-UUID=uuid-loop&FreeSWITCH-IPv4=192.168.0.1"),
				"<action application=\"answer\"/>", "<action application=\"conference\" data=\"conf1_dom1\"/>");
		assertEquals("uuid-loop", value("SELECT inboundUuid FROM StateConference WHERE conferenceUid='conf1_dom1'"));
		assertEquals(String.valueOf(FS_IP), value("SELECT ipv4 FROM StateConference WHERE conferenceUid='conf1_dom1'"));
		// A second loopback call without FreeSWITCH-IPv4 still overwrites inboundUuid, so the last
		// call wins.
		dialplan("Caller-Destination-Number=CONFLOOP-conf1_dom1&Caller-Username=x&Channel-Call-UUID=uuid-loop2");
		assertEquals("uuid-loop2", value("SELECT inboundUuid FROM StateConference WHERE conferenceUid='conf1_dom1'"));
	}
}
