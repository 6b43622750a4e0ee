/*
 * Integration tests that post FreeSWITCH-style event forms to the running server. They then check
 * the PUT request lines that the VCC stub on port 8080 prints, and the StateDialog rows that the
 * events change. Request lines are matched by prefix through Backend.awaitRequest, which polls a
 * shared list for up to ten seconds. That list is never cleared, so a line from an earlier test
 * would also match; each test therefore uses its own event ids.
 */
package com.syratec.backend;

import static com.syratec.backend.Backend.awaitRequest;
import static com.syratec.backend.Backend.awaitValue;
import static com.syratec.backend.Backend.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Call events posted to /event become JSON events PUT to the VCC (or the frontend). */
public class EventsIT {

	/**
	 * This field points an event at the stub's /mcl base. It is URL-encoded because it is appended
	 * raw to the form body.
	 */
	private static final String VCC = "vcc_url=http%3A%2F%2F127.0.0.1%3A8080%2Fmcl";

	@Before
	public void setUp() throws Exception {
		// Empties StateDialog and the config tables, so each test starts with exactly the rows
		// inserted below.
		Backend.resetTables();
		// Only the first call starts the stub; later tests reuse the same process and the lines it
		// has already printed.
		Backend.startStandIn();
		// Links uuid u-1 to call id c-1@h and u-2 to c-2@h. The play, record, asr, monitor, bridge
		// and tts tests expect c-1@h in the call part of the URL.
		sql("INSERT INTO StateDialog (ipv4, callId, uuid, sipToUser) VALUES (0, 'c-1@h', 'u-1', '1001'), (0, 'c-2@h', 'u-2', '1002')");
	}

	private static void event(String form) throws Exception {
		// Every event must be answered with the body 0. Whether it was forwarded is checked
		// afterwards by polling the stub's output.
		assertEquals("0", Backend.post("/event", form).body().trim());
	}

	/**
	 * The JSON fields are searched for in the same printed line as the request line; a failure
	 * message names the missing part.
	 */
	private static void assertContains(String line, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in " + line, line.contains(part));
		}
	}

	@Test
	public void connectEventGoesToTheVccOfTheEvent() throws Exception {
		// The explicit vcc_url of the event decides the target. Without user_id, the user segment
		// of the path is 0, and the body is expected to carry stationId and the same vccUrl.
		event("name=CHANNEL_PROGRESS&uuid=u-1&backend_api=connect&event_id=con1&ans_state=ringing&station_id=st1&" + VCC);
		assertContains(awaitRequest("PUT /mcl/event/con1/user/0/call/u-1/conference/0/connect/name/CHANNEL_PROGRESS/status/ringing "),
				"\"stationId\":\"st1\"", "\"vccUrl\":\"http://127.0.0.1:8080/mcl\"");
	}

	@Test
	public void vccUrlComesFromTheUsersDomainWhenTheEventHasNone() throws Exception {
		// With no vcc_url, the request still reaches the stub, whose URL is the vccUrl stored for
		// user1's domain by resetTables. The path then carries user1, while the JSON vccUrl field
		// is expected to be "0".
		event("name=CHANNEL_PROGRESS&uuid=u-1&backend_api=connect&event_id=dom1&ans_state=ringing&user_id=user1");
		assertContains(awaitRequest("PUT /mcl/event/dom1/user/user1/call/u-1/conference/0/connect/name/CHANNEL_PROGRESS/status/ringing "),
				"\"vccUrl\":\"0\"");
	}

	@Test
	public void channelCreateAndAnswerKeepTheDialogState() throws Exception {
		// CHANNEL_CREATE is reported with status answered even without ans_state. Its vcc_call_id,
		// with %40 decoded, and its event id are written to the u-1 dialog.
		event("name=CHANNEL_CREATE&uuid=u-1&backend_api=dial&event_id=cr1&vcc_call_id=vcc%40x&" + VCC);
		awaitRequest("PUT /mcl/event/cr1/user/0/call/u-1/conference/0/dial/name/CHANNEL_CREATE/status/answered ");
		awaitValue("vcc@x", "SELECT vccCallId FROM StateDialog WHERE uuid='u-1'");
		awaitValue("cr1", "SELECT eventId FROM StateDialog WHERE uuid='u-1'");
		// CHANNEL_ANSWER joins remote_media_ip and remote_media_port with a colon into laddr.
		event("name=CHANNEL_ANSWER&uuid=u-1&backend_api=dial&event_id=an1&remote_media_ip=10.1.1.1&remote_media_port=4000&" + VCC);
		assertContains(awaitRequest("PUT /mcl/event/an1/user/0/call/u-1/conference/0/dial/name/CHANNEL_ANSWER/status/answered "),
				"\"laddr\":\"10.1.1.1:4000\"");
		// After the answer event, the dialog's state column is expected to read 1.
		awaitValue("1", "SELECT state FROM StateDialog WHERE uuid='u-1'");
	}

	@Test
	public void hangupMapsSipCodeThroughProviderTableClearsLinksAndDeletesTheDialog() throws Exception {
		// This row maps SIP code 486 to BUSY_FROM_TABLE for providerId 1. The hangup below expects
		// that text as both status and cause.
		sql("INSERT INTO ConfigSipProviderErrorCodes (sipCode, resultString, providerId) VALUES (486, 'BUSY_FROM_TABLE', 1)");
		// Links u-1 to u-2 as both bridge and haUuid, so hanging up u-2 has to clear both links on
		// u-1.
		sql("UPDATE StateDialog SET bridgeUuid='u-2', bridged=1, haUuid='u-2' WHERE uuid='u-1'");
		// A variable_sip_bye_h_ prefix makes the rest of the name a header: X-Reason, with %20
		// decoded, is expected under sipHeaders.
		event("name=CHANNEL_HANGUP&uuid=u-2&backend_api=dial&event_id=hu1&sip_code=486&variable_sip_bye_h_X-Reason=a%20b&" + VCC);
		assertContains(awaitRequest("PUT /mcl/event/hu1/user/0/call/u-2/conference/0/dial/name/CHANNEL_HANGUP/status/BUSY_FROM_TABLE "),
				"\"cause\":\"BUSY_FROM_TABLE\"", "\"sipHeaders\":{\"X-Reason\":\"a b\"}");
		// The row of the hung-up u-2 is removed. u-1 stays, with bridgeUuid and haUuid set to NULL
		// and bridged back to 0.
		awaitValue(null, "SELECT uuid FROM StateDialog WHERE uuid='u-2'");
		awaitValue(null, "SELECT bridgeUuid FROM StateDialog WHERE uuid='u-1'");
		awaitValue("0", "SELECT bridged FROM StateDialog WHERE uuid='u-1'");
		awaitValue(null, "SELECT haUuid FROM StateDialog WHERE uuid='u-1'");
	}

	@Test
	public void hangupStatusFallsBackToEnvTableThenUnknownErrorAndCauseWinsWithoutSipCode() throws Exception {
		// Code 404 has no ConfigSipProviderErrorCodes row but is still expected as
		// OPERATOR_INTERCEPT. Code 999 falls through to UNKNOWN_ERROR, and without sip_code the
		// cause text becomes the status. None of these uuids has a dialog row, yet all three
		// events go out.
		event("name=CHANNEL_HANGUP&uuid=u-3&backend_api=dial&event_id=hu2&sip_code=404&" + VCC);
		event("name=CHANNEL_HANGUP&uuid=u-4&backend_api=dial&event_id=hu3&sip_code=999&" + VCC);
		event("name=CHANNEL_HANGUP&uuid=u-5&backend_api=dial&event_id=hu4&cause=NORMAL_CLEARING&" + VCC);
		// awaitRequest scans every printed line, so the three PUTs may arrive in any order.
		awaitRequest("PUT /mcl/event/hu2/user/0/call/u-3/conference/0/dial/name/CHANNEL_HANGUP/status/OPERATOR_INTERCEPT ");
		awaitRequest("PUT /mcl/event/hu3/user/0/call/u-4/conference/0/dial/name/CHANNEL_HANGUP/status/UNKNOWN_ERROR ");
		awaitRequest("PUT /mcl/event/hu4/user/0/call/u-5/conference/0/dial/name/CHANNEL_HANGUP/status/NORMAL_CLEARING ");
	}

	@Test
	public void dtmfIsDecoded() throws Exception {
		// The dtmf value %23 decodes to # and dtmf_seq is sent as sequenceNum. Status answered
		// appears although no ans_state is given.
		event("name=DTMF&uuid=u-1&backend_api=connect&event_id=dt1&dtmf=%23&dtmf_seq=2&" + VCC);
		assertContains(awaitRequest("PUT /mcl/event/dt1/user/0/call/u-1/conference/0/connect/name/DTMF/status/answered "),
				"\"dtmf\":\"#\"", "\"sequenceNum\":\"2\"");
	}

	@Test
	public void playbackTakesEventIdAndApiFromPlayfile() throws Exception {
		// This event carries no event_id or backend_api of its own. Both come from the
		// pipe-separated key=value parts after the file path in playfile (%7C is |, %3D is =),
		// which gives pl1 and play, while ans_state done becomes the status.
		event("name=PLAYBACK_STOP&uuid=u-1&ans_state=done&playfile=%2Ftmp%2Fa.wav%7Cevent_id%3Dpl1%7Cbackend_api%3Dplay&" + VCC);
		assertContains(awaitRequest("PUT /mcl/event/pl1/user/0/call/c-1@h/conference/0/play/name/PLAYBACK_STOP/status/done "),
				"\"httpResponseMessage\":\"play file status\"");
	}

	@Test
	public void recordStopIsSentAsRecordDataAndRecordDoneAsRecordStop() throws Exception {
		// RECORD_STOP goes out under the name RECORD_DATA and keeps record_ms. RECORD_DONE goes
		// out as RECORD_STOP with fail_reason as cause, and both take their ids from playfile.
		event("name=RECORD_STOP&uuid=u-1&record_ms=1500&playfile=%2Ftmp%2Fr.wav%7Cevent_id%3Drec1%7Cbackend_api%3Drecord&" + VCC);
		event("name=RECORD_DONE&uuid=u-1&fail_reason=MAX_TIME&playfile=%2Ftmp%2Fr.wav%7Cevent_id%3Drec2%7Cbackend_api%3Drecord&" + VCC);
		assertContains(awaitRequest("PUT /mcl/event/rec1/user/0/call/c-1@h/conference/0/record/name/RECORD_DATA/status/answered "),
				"\"record_ms\":\"1500\"");
		assertContains(awaitRequest("PUT /mcl/event/rec2/user/0/call/c-1@h/conference/0/record/name/RECORD_STOP/status/answered "),
				"\"cause\":\"MAX_TIME\"");
	}

	@Test
	public void asrResultGoesUnderAsrEventId() throws Exception {
		// asr_event_id wins over event_id, and asr_completion_cause becomes cause. With no
		// ans_state, the status segment is the literal text null, which the expected line
		// includes.
		event("name=DETECTED_SPEECH&uuid=u-1&asr_event_id=asr1&event_id=other&speech_type=detected-speech&backend_api=asr"
				+ "&asr_completion_cause=000&body=%3Cresult%3Eyes%3C%2Fresult%3E&" + VCC);
		assertContains(awaitRequest("PUT /mcl/event/asr1/user/0/call/c-1@h/conference/0/asr/name/DETECTED_SPEECH/status/null "),
				"\"body\":\"<result>yes<", "\"cause\":\"000\"");
	}

	@Test
	public void amdStatusesForHumanMachineAndTone() throws Exception {
		// Body HUMAN gives CONNECT_VOICE and body AMD gives CONNECT_ANSWR_MACHN. DETECTED_TONE
		// gives CONNECT_FAX and AVMD_BEEP gives CONNECT_ANSWR_MACHN, and both of those also go out
		// named DETECTED_SPEECH.
		event("name=DETECTED_SPEECH&uuid=u-1&event_id=amd1&speech_type=detected-speech&backend_api=dial&body=HUMAN&" + VCC);
		event("name=DETECTED_SPEECH&uuid=u-1&event_id=amd2&speech_type=detected-speech&backend_api=dial&body=AMD&" + VCC);
		event("name=DETECTED_TONE&uuid=u-1&event_id=amd3&backend_api=dial&" + VCC);
		event("name=AVMD_BEEP&uuid=u-1&event_id=amd4&backend_api=dial&" + VCC);
		awaitRequest("PUT /mcl/event/amd1/user/0/call/u-1/conference/0/dial/name/DETECTED_SPEECH/status/CONNECT_VOICE ");
		awaitRequest("PUT /mcl/event/amd2/user/0/call/u-1/conference/0/dial/name/DETECTED_SPEECH/status/CONNECT_ANSWR_MACHN ");
		awaitRequest("PUT /mcl/event/amd3/user/0/call/u-1/conference/0/dial/name/DETECTED_SPEECH/status/CONNECT_FAX ");
		awaitRequest("PUT /mcl/event/amd4/user/0/call/u-1/conference/0/dial/name/DETECTED_SPEECH/status/CONNECT_ANSWR_MACHN ");
	}

	@Test
	public void avmdBeepWithStartAvmdGoesToTheFrontendInstead() throws Exception {
		// With start_avmd=true, the beep becomes a PUT to the frontend path for u-6 instead of a
		// VCC event.
		event("name=AVMD_BEEP&uuid=u-6&event_id=avmd1&backend_api=dial&start_avmd=true&" + VCC);
		awaitRequest("PUT /frontend/rs/svc/call/u-6/startAvmd");
		// Waits two seconds and then fails if any avmd1 event line was printed.
		Backend.assertNoRequest("PUT /mcl/event/avmd1/");
	}

	@Test
	public void monitorBridgeAndTtsPreferCurrentEventId() throws Exception {
		// Each of these events carries both event_id and current_event_id. The URL must use the
		// current one, and the call segment becomes c-1@h.
		event("name=START_MONITOR&uuid=u-1&event_id=old&current_event_id=mon1&backend_api=monitor&" + VCC);
		event("name=CHANNEL_BRIDGE&uuid=u-1&event_id=old&current_event_id=br1&backend_api=connect&" + VCC);
		event("name=TTS_SUCCESS&uuid=u-1&event_id=old&current_event_id=tts1&backend_api=tts&" + VCC);
		awaitRequest("PUT /mcl/event/mon1/user/0/call/c-1@h/conference/0/monitor/name/START_MONITOR/status/answered ");
		awaitRequest("PUT /mcl/event/br1/user/0/call/c-1@h/conference/0/connect/name/CHANNEL_BRIDGE/status/answered ");
		awaitRequest("PUT /mcl/event/tts1/user/0/call/c-1@h/conference/0/tts/name/TTS_SUCCESS/status/answered ");
	}

	@Test
	public void eventsWithoutNameUuidCallIdOrPlayfileSeparatorAreDropped() throws Exception {
		// Four events that are answered with 0 but must not be forwarded: one without a name, one
		// without a uuid, an inboundCall whose uuid has no dialog, and a playfile without the |
		// separator.
		event("uuid=u-1&backend_api=dial&event_id=drop1&" + VCC);
		event("name=CHANNEL_PROGRESS&backend_api=dial&event_id=drop2&" + VCC);
		event("name=CHANNEL_ANSWER&uuid=u-none&backend_api=inboundCall&event_id=drop3&" + VCC);
		event("name=PLAYBACK_START&uuid=u-1&event_id=drop4&backend_api=play&playfile=%2Ftmp%2Fa.wav&" + VCC);
		// One prefix covers all four ids. Only a forward that arrives within the two-second wait
		// is caught.
		Backend.assertNoRequest("PUT /mcl/event/drop");
	}
}
