/*
 * Integration tests for the GET calls FreeSWITCH makes to keep dialog, registration and conference
 * state. Each call answers 0 or -1 as text, and the test then reads the columns back through JDBC,
 * often joined with CONCAT_WS so that one assertion covers several. Addresses are expected as
 * signed INTs, and direction as 1 for inbound and 0 for outbound. Only the conference test starts
 * the VCC stub.
 */
package com.syratec.backend;

import static com.syratec.backend.Backend.awaitRequest;
import static com.syratec.backend.Backend.sql;
import static com.syratec.backend.Backend.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The state calls of FreeSWITCH. */
public class StateIT {

	/** 192.168.0.1 as a signed INT, as Guava's coerceToInteger stores it. */
	private static final String FS_IP = "-1062731775";
	/**
	 * Used by the member calls. The update_conference call passes an empty vcc_url instead, and
	 * its event is still expected at the stub.
	 */
	private static final String VCC = "vcc_url=http%3A%2F%2F127.0.0.1%3A8080%2Fmcl";
	/**
	 * A full add_sip_dialog form from which the tests derive variants with String.replace.
	 * contact_user is empty, and the to and from users differ, so the assertions can show which
	 * user ends up in each column.
	 */
	private static final String DIALOG = "ipv4=192.168.0.1&call_id=cid1&uuid=ud1&sip_to_user=2001&sip_to_host=h"
			+ "&sip_to_tag=tt&sip_from_user=3001&sip_from_host=h&sip_from_tag=ft&contact_user=&contact_host=h"
			+ "&state=confirmed&direction=inbound&profile_name=p&hostname=fs1&contact=sip%3A3001%40h&presence_id=x"
			+ "&presence_data=x&call_info=x&rcd=x&call_info_state=x";
	/**
	 * A full modify_registration form. Its contact holds a quoted name before the bracketed URI,
	 * and only the URI is expected to be stored.
	 */
	private static final String REGISTRATION = "call_id=r1&sip_user=1001&sip_host=h&presence_hosts=h"
			+ "&contact=%22user%22+%3Csip%3A1001%40192.168.0.9%3A5060%3E&status=Registered&rpid=u&expires=3600"
			+ "&user_agent=ua&server_user=s&server_host=h&profile_name=p&hostname=fs1&network_ip=192.168.0.9"
			+ "&network_port=5060&uac_ip=10.0.0.9&uac_port=5062&sip_username=1001&sip_realm=r&mwi_user=m&mwi_host=h"
			+ "&orig_server_host=h&orig_hostname=h&sub_host=h";

	@Before
	public void setUp() throws Exception {
		Backend.resetTables();
	}

	/**
	 * Trims the body before the 0 or -1 answer is compared.
	 */
	private static String call(String pathAndQuery) throws Exception {
		return Backend.get(pathAndQuery).body().trim();
	}

	/**
	 * The column text is spliced into the SQL so callers can pass expressions such as CONCAT_WS;
	 * only the uuid is bound as a parameter.
	 */
	private static String dialog(String column, String uuid) throws Exception {
		return value("SELECT " + column + " FROM StateDialog WHERE uuid=?", uuid);
	}

	@Test
	public void earlyDialogIsAddedWithAndWithoutDomainAndUser() throws Exception {
		// Known domain and user uids are stored as given, with sip_to_user decoded from %2B and
		// the address packed into the FS_IP value.
		assertEquals("0", call("/add_sip_early_dialog?ipv4=192.168.0.1&call_id=ec1&uuid=eu1&state=early"
				+ "&domain_uid=dom1&user_uid=user1&direction=inbound&sip_to_user=%2B1555"));
		// Empty domain_uid and user_uid are expected to be stored as NULL.
		assertEquals("0", call("/add_sip_early_dialog?ipv4=192.168.0.1&call_id=ec2&uuid=eu2&state=early"
				+ "&domain_uid=&user_uid=&direction=outbound&sip_to_user=1556"));
		assertEquals("dom1|user1|+1555|1|" + FS_IP, dialog("CONCAT_WS('|', domainUid, userUid, sipToUser, direction, ipv4)", "eu1"));
		// CONCAT_WS skips NULL arguments, which is why the two NULL columns are checked on their
		// own below.
		assertEquals("1556|0", dialog("CONCAT_WS('|', sipToUser, direction)", "eu2"));
		assertEquals(null, dialog("domainUid", "eu2"));
		assertEquals(null, dialog("userUid", "eu2"));
	}

	@Test
	public void inboundDialogKeepsUsersAndFallsBackToTheToUserAsContact() throws Exception {
		// Inbound keeps sip_to_user as sipToUser and, with contact_user empty, uses that same user
		// as contact. State confirmed is stored as 1.
		assertEquals("0", call("/add_sip_dialog?" + DIALOG));
		assertEquals("2001|2001|1|1|fs1", dialog("CONCAT_WS('|', sipToUser, contact, state, direction, hostname)", "ud1"));
	}

	@Test
	public void outboundDialogSwapsUsersAndFallsBackToTheFromUserAsContact() throws Exception {
		// Outbound puts the from user 3001 into sipToUser and the to user 2001 into contact, with
		// direction 0.
		assertEquals("0", call("/add_sip_dialog?" + DIALOG.replace("direction=inbound", "direction=outbound")));
		assertEquals("3001|2001|0", dialog("CONCAT_WS('|', sipToUser, contact, direction)", "ud1"));
	}

	@Test
	public void updateByCallIdWithoutCallIdAndForXfer() throws Exception {
		// An update before any add answers -1.
		assertEquals("-1", call("/update_sip_dialog?" + DIALOG));
		call("/add_sip_dialog?" + DIALOG.replace("state=confirmed", "state=early"));
		// An update by call id changes the to tag and moves the state from early to confirmed,
		// stored as 1.
		assertEquals("0", call("/update_sip_dialog?" + DIALOG.replace("sip_to_tag=tt", "sip_to_tag=tt2")));
		assertEquals("1|tt2", dialog("CONCAT_WS('|', state, toTag)", "ud1"));
		// With an empty call_id the update still reaches the ud1 row, but only the to tag changes;
		// the from tag stays ft.
		assertEquals("0", call("/update_sip_dialog?" + DIALOG.replace("call_id=cid1", "call_id=")
				.replace("sip_to_tag=tt", "sip_to_tag=tt3").replace("sip_from_tag=ft", "sip_from_tag=ft3")));
		assertEquals("tt3|ft", dialog("CONCAT_WS('|', toTag, fromTag)", "ud1"));
		// A sip_to_user of xfer_inbound keeps the stored user and to tag but replaces the from tag
		// and ipv4, and the new address is packed into the INT shown.
		assertEquals("0", call("/update_sip_dialog?" + DIALOG.replace("sip_to_user=2001", "sip_to_user=xfer_inbound")
				.replace("ipv4=192.168.0.1", "ipv4=10.0.0.2").replace("sip_from_tag=ft", "sip_from_tag=ft4")));
		assertEquals("2001|tt|ft4|167772162", dialog("CONCAT_WS('|', sipToUser, toTag, fromTag, ipv4)", "ud1"));
	}

	@Test
	public void registrationIsReplacedWithAddressesAsIntAndDeletedWithFourParameters() throws Exception {
		// A second modify for the same user replaces the row instead of adding one, so only
		// expires changes, to 1800.
		assertEquals("0", call("/modify_registration?" + REGISTRATION));
		assertEquals("0", call("/modify_registration?" + REGISTRATION.replace("expires=3600", "expires=1800")));
		assertEquals("1", value("SELECT COUNT(*) FROM StateRegistration"));
		// stationId 1 is the station with username 1001. contact keeps only the URI between the
		// brackets, and the network and UAC addresses are packed into signed INTs next to their
		// ports.
		assertEquals("1|1001|<sip:1001@192.168.0.9:5060>|1800|-1062731767|5060|167772169|5062",
				value("SELECT CONCAT_WS('|', stationId, username, contact, expires, ip, port, uacIp, uacPort) FROM StateRegistration"));
		// A call with only sip_user, sip_host, expires 0 and contact deletes the registration.
		assertEquals("0", call("/modify_registration?sip_user=1001&sip_host=h&expires=0&contact=x"));
		assertEquals("0", value("SELECT COUNT(*) FROM StateRegistration"));
	}

	@Test
	public void conferenceUpdateAndMembersSendTheirEvents() throws Exception {
		Backend.startStandIn();
		sql("INSERT INTO StateConference (domainId, conferenceUid) VALUES (1, 'cf1')");
		// Both member dialogs exist first: mu1 has an haUuid and mu2 has none, which decides how
		// each member is stored.
		sql("INSERT INTO StateDialog (ipv4, callId, uuid, haUuid) VALUES (0, 'mc1', 'mu1', 'mha1'), (0, 'mc2', 'mu2', NULL)");
		// update_conference stores the uuid as outboundUuid together with the packed address and
		// the event id. It then sends CONFERENCE_CREATE with mu2's call id.
		assertEquals("0", call("/update_conference?name=cf1&ipv4=192.168.0.1&uuid=mu2&conf_id=cf1&backend_api=conference"
				+ "&event_id=ce1&vcc_url="));
		assertEquals("mu2|" + FS_IP + "|ce1",
				value("SELECT CONCAT_WS('|', outboundUuid, ipv4, eventId) FROM StateConference WHERE conferenceUid='cf1'"));
		awaitRequest("PUT /mcl/event/ce1/user/0/call/mc2/conference/cf1/conference/name/CONFERENCE_CREATE/status/answered ");
		assertEquals("0", call("/add_conference_member?name=cf1&ipv4=192.168.0.1&uuid=mu1&id=7&conf_id=cf1"
				+ "&backend_api=conference&event_id=ce2&" + VCC));
		assertEquals("0", call("/add_conference_member?name=cf1&ipv4=192.168.0.1&uuid=mu2&id=8&conf_id=cf1"
				+ "&backend_api=conference&event_id=ce3&" + VCC));
		// A member whose dialog has an haUuid is stored under that haUuid, the other under its own
		// uuid, each with the id field.
		assertEquals("mha1:7,mu2:8", value("SELECT GROUP_CONCAT(CONCAT(uuid, ':', id) ORDER BY id) FROM StateConferenceMember"));
		// The member stored under its haUuid is reported with call 0, the other with its call id
		// mc2.
		awaitRequest("PUT /mcl/event/ce2/user/0/call/0/conference/cf1/conference/name/CONFERENCE_ADD/status/answered ");
		awaitRequest("PUT /mcl/event/ce3/user/0/call/mc2/conference/cf1/conference/name/CONFERENCE_ADD/status/answered ");
		assertEquals("0", call("/delete_conference_member?name=cf1&ipv4=192.168.0.1&uuid=mu1&conf_id=cf1"
				+ "&backend_api=conference&event_id=ce4&" + VCC));
		// Deleting uuid mu1 removes the member stored as mha1, and the kick event again shows call
		// 0.
		assertEquals("mu2", value("SELECT GROUP_CONCAT(uuid) FROM StateConferenceMember"));
		awaitRequest("PUT /mcl/event/ce4/user/0/call/0/conference/cf1/conference/name/CONFERENCE_KICK/status/answered ");
	}

	@Test
	public void conferenceMemberWithoutDialogAnswersMinusOne() throws Exception {
		// A uuid with no dialog row makes both member calls answer -1.
		assertEquals("-1", call("/add_conference_member?name=cf1&ipv4=192.168.0.1&uuid=nope&id=9&conf_id=cf1"
				+ "&backend_api=conference&event_id=ce5&" + VCC));
		assertEquals("-1", call("/delete_conference_member?name=cf1&ipv4=192.168.0.1&uuid=nope&conf_id=cf1"
				+ "&backend_api=conference&event_id=ce6&" + VCC));
	}

	/**
	 * Points the server's queries at the named schema on the test database through add_db.
	 */
	private static String addDb(String keySpace) throws Exception {
		return call("/add_db?database_ip_address=127.0.0.1&database_key_space=" + keySpace
				+ "&database_username=backend&database_password=backend&database_port=3306");
	}

	@Test
	public void addDbSwitchesTheQueriesToTheDatabaseNamedAndBack() throws Exception {
		// voice2 is a second schema on the same server, filled here with a different domain uid
		// and stored ha1 for station 1001.
		for (String table : new String[] {"ConfigDomain", "ConfigStation"}) {
			sql("DELETE FROM voice2." + table);
		}
		sql("INSERT INTO voice2.ConfigDomain (domainId, domainUid, farmId, name) VALUES (1, 'dom2', 1, 'two.org')");
		sql("INSERT INTO voice2.ConfigStation (stationId, domainId, stationUid, username, password, ha1) VALUES "
				+ "(1, 1, 'st1', '1001', '', 'ha1two')");
		String directory = "section=directory&domain=10.0.0.5&sip_from_user=1001";
		// The finally block switches back to voice even when an assertion fails, so later tests
		// keep querying the reset tables.
		try {
			assertEquals("0", addDb("voice2"));
			String body = Backend.post("/directory", directory).body();
			assertTrue(body, body.contains("value=\"ha1two\"") && body.contains("value=\"dom2\""));
		} finally {
			assertEquals("0", addDb("voice"));
		}
		// After the switch back, the directory answer again carries dom1 from the default tables.
		assertTrue(Backend.post("/directory", directory).body().contains("value=\"dom1\""));
	}
}
