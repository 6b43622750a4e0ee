/*
 * Handles one channel event map on a worker thread. It restores the submitting thread's logging
 * context, then normalises and URL-decodes fields in validateAndUpdateEvent. Next it updates the
 * per-uuid StateDialogTable rows for channel lifecycle events and picks an events model by event
 * name, backend_api and event_id. Finally it PUTs the model's result to a front-end or VCC URL in
 * sendEvent. The handlers rewrite keys such as event_id, backend_api, callId or name in the same
 * map before the model reads it. Processing ends without a send when the model is null or its
 * result lacks restUrl or a result of "0".
 */
package com.syratec.backend.manager;

import com.syratec.backend.db.tables.ConfigDomain;
import com.syratec.backend.db.tables.ConfigDomainTable;
import com.syratec.backend.db.tables.ConfigFarm;
import com.syratec.backend.db.tables.ConfigFarmTable;
import com.syratec.backend.db.tables.StateDialog;
import com.syratec.backend.db.tables.StateDialogTable;
import com.syratec.backend.model.events.EventsConnectModel;
import com.syratec.backend.model.events.EventsDialAmdModel;
import com.syratec.backend.model.events.EventsModel;
import com.syratec.backend.model.events.EventsModelInterface;
import com.syratec.backend.model.events.EventsPlayFileModel;
import com.syratec.backend.model.events.EventsRecgModel;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Each instance handles a single event. run works on the map copied in the constructor and on
 * shared singletons such as StateDialogTable.
 */
public class EventThread implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(EventThread.class);
	/**
	 * Working copy of the incoming event. Validation and the handlers add and overwrite keys in
	 * it, and the model reads it.
	 */
	private Map<String,Object> eventData = new HashMap<>();
	/**
	 * Logging context captured on the constructing thread, so that run, which may execute on
	 * another thread, logs with the same MDC values.
	 */
	private Map<?, ?> mdc; 
	
	public EventThread(HashMap<String, Object> event) {
		// The copy is taken here on the caller's thread. Taking it inside run would read the
		// worker thread's own context instead.
		this.mdc = MDC.getCopyOfContextMap();
		eventData.keySet().removeAll(event.keySet());
		// putAll copies the entries into this instance's map, so keys added or replaced during run
		// leave the caller's map unchanged. The value objects themselves are shared.
		eventData.putAll(event);
	}

	/**
	 * True only for CHANNEL_HANGUP and CHANNEL_UNBRIDGE, compared ignoring case. sendEvent uses it
	 * to decide on the farm front-end route.
	 */
	private boolean isChannelEvent(String eventName) {
		if(eventName.equalsIgnoreCase("CHANNEL_HANGUP") || eventName.equalsIgnoreCase("CHANNEL_UNBRIDGE")){
			return true;
		}
		return false;		
	}

	/**
	 * Reads the snake_case keys of the raw event. The long concatenation is built only when debug
	 * logging is on.
	 */
	private void eventDebugInfo(Map<String, Object> event) {
		if (logger.isDebugEnabled()) {
		logger.debug("eventDebugInfo name:" + event.get("name") + 
					", userId:" + event.get("user_id") + ", stationId:" + event.get("station_id") +
					", backend_api:" + event.get("backend_api") + ", event_id:" + event.get("event_id") + ", current_event_id:" + event.get("current_event_id") +
					", vcc_url:" + event.get("vcc_url") + ", speechType:" +event.get("speech_type") + ", asr_event_id:" + event.get("asr_event_id") +
					", asr_completion_cause:" + event.get("asr_completion_cause") + ", DTMF:" + event.get("dtmf") + ", DTMF seq num:" + event.get("dtmf_seq") +
					", confId:" + event.get("conf_id") +	", uuid:" + event.get("uuid") + ", ipv4:" + event.get("ipv4") +	", record_ms:" + event.get("record_ms") +
					", fail_reason:" + event.get("fail_reason") + ", timestamp:" + event.get("timestamp") + ", body:" + event.get("body") + ", cause:" + event.get("cause") +
					", sip_code:" + event.get("sip_code") + ", vm_play_file:" + event.get("vm_play_file") + ", start_avmd:" + event.get("start_avmd") +
					", sipHeaders:" + event.get("sipHeaders") + ", timeout:" + event.get("timeout"));
		}
	}
	
	/**
	 * Returns false when name or uuid is null or empty, and run then drops the event. Otherwise it
	 * rewrites fields in place and returns true. A blank conf_id is replaced by conf_name, which
	 * may itself be null. Each decode that fails falls back to the raw text, so a malformed
	 * percent sequence keeps the value rather than dropping the event.
	 */
	private boolean validateAndUpdateEvent(Map<String, Object> event) {
		if (event.get("name") == null || event.get("name").toString().isEmpty()) {
			logger.debug("backend validateAndUpdateEvent: no name in the event dropping the event");
			return false;
		}

		if ((event.get("conf_id")== null) || (event.get("conf_id").toString().isEmpty())) {
			event.put("conf_id", event.get("conf_name"));
		}

		if (event.get("uuid") == null || event.get("uuid").toString().isEmpty())	{
			logger.debug("backend validateAndUpdateEvent: no uuid in the event, can not locate the channel, dropping the event");
			return false;
		}
		// playfile is decoded here, before handlePlaybackEvents and handleRecordEvents split it on
		// '|'. An encoded %7C therefore becomes a real field separator.
		if (event.get("playfile") !=null && !event.get("playfile").toString().isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("validateAndUpdateEvent playfile before decode:" + event.get("playfile"));
			}
			String playfile= event.get("playfile").toString();
			try {
					playfile = URLDecoder.decode(event.get("playfile").toString(), "UTF-8");
				
				if (logger.isDebugEnabled()) {
					logger.debug("validateAndUpdateEvent playfile after decode:" + playfile);
				}
			} catch (Exception e) {
				logger.warn("Error decoding playfile");
				playfile = event.get("playfile").toString();
			}
			event.put("playfile", playfile);
		}
		
		if (event.get("req_uri") != null && !event.get("req_uri").toString().isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("req_uri before decode:" + event.get("req_uri"));
			}
			String uri = null;
			try {
				uri = URLDecoder.decode(event.get("req_uri").toString(),"UTF-8");

				if (logger.isDebugEnabled()) {
					logger.debug("req_uri after decode:" + uri);
				}
			}	catch (Exception e){
				logger.warn("Error decoding req_uri:" + event.get("req_uri"));
				uri = event.get("req_uri").toString();
			}
			// Keeps only the part before '@': a decoded req_uri of 5551234@gw gives number
			// 5551234. A value without '@' is kept whole.
			String[] uriParts = uri.split("@");

			event.put("number", uriParts[0]);
			if (logger.isDebugEnabled()) {
				logger.debug("validateAndUpdateEvent destination number:" + event.get("number"));
			}
		}

		if (event.get("station_id") != null && !event.get("station_id").toString().isEmpty()) {
			try {
				// Unlike the other fields, a failed decode leaves station_id as it was, because
				// nothing is put back in the catch.
				String station_id = URLDecoder.decode(event.get("station_id").toString(), "UTF-8" );
				event.put("station_id", station_id);
			} catch (Exception e) {
				logger.warn("Error decoding station_id:" + event.get("station_id").toString());
			}
		}

		// vcc_url and vcc_call_id follow the same decode-or-keep-raw pattern as playfile.
		if (event.get("vcc_url") != null && !event.get("vcc_url").toString().isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("vcc_url before decode:" + event.get("vcc_url"));
			}
			String uri = null;
			try {
				uri = URLDecoder.decode(event.get("vcc_url").toString(), "UTF-8");
				if (logger.isDebugEnabled()) {
					logger.debug("vcc_url after decode:" + uri);
				}
			} catch (Exception e){
				logger.warn("Error decoding vcc_url:" + event.get("vcc_url"));
				uri = event.get("vcc_url").toString();
			}
			event.put("vcc_url", uri);
		}

		if (event.get("vcc_call_id") != null && !event.get("vcc_call_id").toString().isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("vcc_call_id before decode:" + event.get("vcc_call_id"));
			}
			String vcc_call_id = null;
			try {
				vcc_call_id = URLDecoder.decode(event.get("vcc_call_id").toString(), "UTF-8");
				if (logger.isDebugEnabled()) {
					logger.debug("vcc_call_id after decode:" + vcc_call_id);
				}
			} catch (Exception e) {
				logger.warn("Error decoding vcc_call_id:" + event.get("vcc_call_id"));
				vcc_call_id = event.get("vcc_call_id").toString();
			}
			event.put("vcc_call_id", vcc_call_id);
		}
		return true;
	}
	
	/**
	 * True for CHANNEL_CREATE, PROGRESS, PROGRESS_MEDIA, ANSWER, UNBRIDGE and MAINTENANCE when
	 * backend_api is exactly ai_connect. The name test ignores case but the backend_api test does
	 * not. run stops after its state table updates for these. CHANNEL_HANGUP is not in the list,
	 * so these calls still report hangups.
	 */
	private boolean isEventNotNeededByVCC(Map<String, Object> event) {
	if ((event.get("name").toString().equalsIgnoreCase("CHANNEL_CREATE") || event.get("name").toString().equalsIgnoreCase("CHANNEL_PROGRESS") || event.get("name").toString().equalsIgnoreCase("CHANNEL_PROGRESS_MEDIA") ||
			event.get("name").toString().equalsIgnoreCase("CHANNEL_ANSWER") || event.get("name").toString().equalsIgnoreCase("CHANNEL_UNBRIDGE") ||
			event.get("name").toString().equalsIgnoreCase("CHANNEL_MAINTENANCE")) && event.get("backend_api") != null && event.get("backend_api").toString().contentEquals("ai_connect")){
		return true;
	}
		return false;
	}

	/**
	 * Names that take the common branch of run, where callId is the escaped uuid unless
	 * backend_api is inboundCall, and the model depends on backend_api and event_id.
	 * CHANNEL_BRIDGE and CHANNEL_UNBRIDGE are absent, so they reach handleBridgeEvents.
	 */
	private boolean isChannelCommonEvent(String eventName) {
		if (eventName.equalsIgnoreCase("CHANNEL_CREATE") || eventName.equalsIgnoreCase("CHANNEL_PROGRESS") ||
				eventName.equalsIgnoreCase("CHANNEL_PROGRESS_MEDIA") || eventName.equalsIgnoreCase("CHANNEL_HANGUP") || 
				eventName.equalsIgnoreCase("CHANNEL_ANSWER") ||	eventName.equalsIgnoreCase("CHANNEL_MAINTENANCE") || 
				eventName.equalsIgnoreCase("DETECTED_SPEECH") || eventName.equalsIgnoreCase("DETECTED_TONE") || 
				eventName.equalsIgnoreCase("DETECTED_SILENCE") || eventName.equalsIgnoreCase("DTMF")) {
			return true;
		}
 		return false;
	}

	/**
	 * A non-empty current_event_id replaces event_id. Bridge and TTS events get the same
	 * substitution.
	 */
	private EventsModelInterface handleSupervisorMonitorEvents(Map<String, Object> event) {

		if (event.get("current_event_id") != null && !event.get("current_event_id").toString().isEmpty()) {
			event.put("event_id", event.get("current_event_id"));
		}
		return new EventsModel();
	}

	private EventsModelInterface handleBridgeEvents(Map<String, Object> event) {

		if (event.get("current_event_id") != null && !event.get("current_event_id").toString().isEmpty()) {
			event.put("event_id", event.get("current_event_id"));
		}
		return new EventsModel();
	}

	/**
	 * Only the speech types detected-speech and begin-speaking yield a model. For these, the
	 * callId set in run is replaced by the call id stored in StateDialogTable for the uuid, or by
	 * "0" when there is no row or no call id. Any other speech type returns null, so run sends
	 * nothing.
	 */
	private EventsModelInterface handleAsrEvent(Map<String, Object> event) {

		if (event.get("speech_type") != null && (event.get("speech_type").toString().equalsIgnoreCase("detected-speech") ||
		event.get("speech_type").toString().equalsIgnoreCase("begin-speaking"))) {
			StateDialog response = StateDialogTable.getInstance().get(event.get("uuid").toString());
			if (response != null && response.getCallId() !=null &&	!response.getCallId().isEmpty()) {
				event.put("callId", response.getCallId());
			} else {
				event.put("callId", "0");
			}
			return new EventsRecgModel();
		}
		return null;
	}

	/**
	 * Reached only for DETECTED_SPEECH or DETECTED_TONE with backend_api and event_id set. Tone
	 * events pass the first test. So do a missing speech_type and the speech types detected-speech
	 * and closed. A DETECTED_SPEECH with detected-speech, a body containing UNKNOWN and start_avmd
	 * "true" calls callStartAvmd instead of being sent. That is the shape run gives an AVMD_BEEP.
	 * Everything else gets an EventsDialAmdModel.
	 */
	private EventsModelInterface handleDetectedSpeechEvent(Map<String, Object> event) {
	
		if (!event.get("name").toString().equalsIgnoreCase("DETECTED_TONE") && (event.get("speech_type") != null && !event.get("speech_type").toString().equalsIgnoreCase("detected-speech")) && 
			event.get("speech_type") != null && !event.get("speech_type").toString().equalsIgnoreCase("closed")) {
			logger.warn("speech-type:" + event.get("speech_type").toString() + " is not applicable");
			return null;
		} else if (event.get("name").toString().equalsIgnoreCase("DETECTED_SPEECH") && event.get("speech_type") != null && event.get("speech_type").toString().equalsIgnoreCase("detected-speech") &&
			event.get("body") != null && event.get("body").toString().contains("UNKNOWN") && event.get("start_avmd") != null && event.get("start_avmd").toString().contentEquals("true")) {
			logger.debug("backend eventHandler: DETECTED_SPEECH with start_avmd=true, not sending to VCC");

			// run set callId before dispatch, so it is present here: either the escaped uuid or
			// the stored call id.
			BEFEManager.instance().callStartAvmd(event.get("callId").toString());
			return null;
		}
		return new EventsDialAmdModel();
	}

	private EventsModelInterface handleTTSEvents(Map<String, Object> event) {

		if (event.get("current_event_id") != null && !event.get("current_event_id").toString().isEmpty()) {
			event.put("event_id", event.get("current_event_id"));
		}
		return new EventsModel();
	}

	/**
	 * Parses the routing data carried in playfile. For greeting.wav|eid=42|api=playFile the fields
	 * are greeting.wav, eid=42 and api=playFile. event_id becomes 42 and backend_api becomes
	 * playFile, overwriting earlier values. Returns an EventsPlayFileModel only when both end up
	 * non-empty.
	 */
	private EventsModelInterface handlePlaybackEvents(Map<String, Object> event) {
		if (logger.isDebugEnabled()) {
			logger.debug("handlePlaybackEvents playfile:" + event.get("playfile"));
		}

		// A playfile without '|' carries no ids, so the event is dropped here.
		if (!event.get("playfile").toString().contains("|")) {
			logger.error("play file param does not contain eventid, api");
			return null;
		}
		// playfile is "<file>|<key>=<event_id>|<key>=<backend_api>"
		String[] fields = event.get("playfile").toString().split("\\|");

		if (fields[1] != null) {
			String[] keyValue = fields[1].split("=");
			if (logger.isDebugEnabled()) {
				logger.debug("y1 :" + keyValue[1]);
			}
			event.put("event_id", keyValue[1]);
		}
		if (fields[2] != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("X2 :" + fields[2]);
			}
			String[] keyValue = fields[2].split("=");
			if (logger.isDebugEnabled()) {
				logger.debug("y1 :" + keyValue[1]);
			}
			event.put("backend_api", keyValue[1]);
		}
		if (event.get("backend_api") == null || event.get("backend_api").toString().isEmpty()) {
			logger.error("backend_api missing or empty");
			return null;
		}
		if ((event.get("event_id") != null && !event.get("event_id").toString().isEmpty())) {
			return new EventsPlayFileModel();
		}
		logger.error("event_id missing or empty");
			return null;
	}

	/**
	 * Same playfile parsing as handlePlaybackEvents. It then renames the event and returns a plain
	 * EventsModel.
	 */
	private EventsModelInterface handleRecordEvents(Map<String, Object> event) {
		if (logger.isDebugEnabled()) {
			logger.debug("handleRecordEvents playfile:" + event.get("playfile"));
		}
		if (!event.get("playfile").toString().contains("|")) {
			logger.error("record file param does not contain eventid, api");
			return null;
		}
		String[] fields = event.get("playfile").toString().split("\\|");
		if (fields[1] != null) {
			String[] keyValue = fields[1].split("=");
			event.put("event_id", keyValue[1]);
		}
		if (fields[2] != null) {
			String[] keyValue = fields[2].split("=");
			event.put("backend_api", keyValue[1]);
		}
		// Each event is renamed at most once: RECORD_STOP is reported as RECORD_DATA and
		// RECORD_DONE as RECORD_STOP. The else keeps the second test from seeing the first rename.
		// RECORD_FAIL keeps its name.
		if (event.get("name").toString().equalsIgnoreCase("RECORD_STOP")) {
			event.put("name", "RECORD_DATA");
		} else if(event.get("name").toString().equalsIgnoreCase("RECORD_DONE")) {
			event.put("name", "RECORD_STOP");
		}
		if (event.get("backend_api") == null || event.get("backend_api").toString().isEmpty()) {
			logger.error("backend_api missing or empty");
			return null;
		}
		if ((event.get("event_id") != null && !event.get("event_id").toString().isEmpty())) {
			return new EventsModel();
		}
		logger.error("event_id missing or empty");
		return null;
	}

	/**
	 * Elapsed time is whole milliseconds by integer division of the nanoTime difference, so
	 * 2,750,000 ns logs as 2.
	 */
	private void printEndTime(long startTime) {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String strDate= sdf.format(now);
		long endTime = System.nanoTime();
		if (logger.isDebugEnabled()) {
			logger.debug("backend eventHandler: Completed processing event at:" + strDate + "backend eventHandler: took time in ms:" + (endTime -startTime)/1000000);
		}
	}
	@Override 
	public void run() {
		// Restores the captured context before any logging, so every log line for this event
		// carries the submitter's MDC values.
		MDC.setContextMap(mdc);
		Map<String,Object> event = eventData;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date now = new Date();
		String strDate= sdf.format(now);
		if (logger.isDebugEnabled()) {
			logger.debug("Received event at:" + strDate);
		}
		long startTime = System.nanoTime();
		eventDebugInfo(event);
		long endTime = System.nanoTime();
		if (logger.isDebugEnabled()) {
			logger.debug("backend eventHandler: after eventDebugInfo() time in ms:" + (endTime -startTime)/1000000);
		}

		if (logger.isInfoEnabled()) {
			// The milliseconds logged here cover only eventDebugInfo, not the whole handling.
			logger.info("Event [" + BEManager.instance().parseJson(event) + "][" + strDate+ "][" + (endTime -startTime)/1000000 + "] msec");
		}

		// An event that already has restUrl and result "0" is forwarded as is. It skips
		// validation, state updates and model selection.
		if ((event.get("restUrl") != null) && (event.get("result").equals("0"))) {
			sendEvent(event);
			printEndTime(startTime);
			return;
		} 

		// AVMD_BEEP is rewritten into the DETECTED_SPEECH shape before validation so it follows
		// the speech path. With start_avmd "true", handleDetectedSpeechEvent can turn it into a
		// callStartAvmd call instead of a send.
		if (event.get("name") != null && event.get("name").toString().equalsIgnoreCase("AVMD_BEEP")) {
			logger.debug("backend eventHandler: AVMD_BEEP - changing to DETECTED_SPEECH to send to VCC");
			event.put("name","DETECTED_SPEECH");
			event.put("speech_type", "detected-speech");
			event.put("body", "UNKNOWN");
		} else if (event.get("name") != null && event.get("name").toString().equalsIgnoreCase("CHANNEL_HANGUP") && 	
			event.get("backend_api") != null && event.get("backend_api").toString().contentEquals("fs_xfer")) {
			// A hangup with backend_api fs_xfer ends here. This happens before validation and
			// before its bridge, Ha and monitor entries are deleted.
			logger.debug("backend eventHandler: CHANNEL_HANGUP due to transfer to another FS, not sending to VCC");
			return;
		}

		EventsModelInterface model = null;
		Map<String, Object> result = null;

		// From here on, name and uuid are known to be non-empty.
		if (!validateAndUpdateEvent(event)) {
			printEndTime(startTime);
			return;
		}

		endTime = System.nanoTime();
		if (logger.isDebugEnabled()) {
			logger.debug("backend eventHandler: after validateAndUpdateEvent()  time in ms:" + (endTime -startTime)/1000000);
		}
		// State table upkeep runs for every validated channel event, including those that
		// isEventNotNeededByVCC stops afterwards.
		if (event.get("name").toString().equalsIgnoreCase("CHANNEL_CREATE")) {
			if (event.get("vcc_call_id") != null && !event.get("vcc_call_id").toString().isEmpty()) {
				StateDialogTable.getInstance().updateVccCallID(event.get("uuid").toString(),event.get("vcc_call_id").toString());
			}
			if (event.get("event_id") != null && !event.get("event_id").toString().isEmpty()) {
				StateDialogTable.getInstance().updateEventId(event.get("uuid").toString(), event.get("event_id").toString());
			}
			event.put("region", ConfManager.instance().getRegion());
		} else if (event.get("name").toString().equalsIgnoreCase("CHANNEL_HANGUP")) {
			// A hangup deletes the uuid's bridge, Ha and monitor entries here. The dialog row
			// itself may be deleted later, by sendEvent or by the null-model branch.
			StateDialogTable.getInstance().deleteBridgeUuid(event.get("uuid").toString());
			StateDialogTable.getInstance().deleteHaUuid(event.get("uuid").toString());
			StateDialogTable.getInstance().deleteMonitorUuid(event.get("uuid").toString());
		} else if (event.get("name").toString().equalsIgnoreCase("CHANNEL_ANSWER")) {
			if (event.get("event_id") != null && !event.get("event_id").toString().isEmpty()) {
				StateDialogTable.getInstance().updateEventId(event.get("uuid").toString(), event.get("event_id").toString());
			}
			StateDialogTable.getInstance().updateAnswered(event.get("uuid").toString());
		} else  if (event.get("name").toString().equalsIgnoreCase("CHANNEL_UNBRIDGE")) {
			// Needs bridge_uuid in the event. The pair of uuids is deleted first, then the uuid's
			// own bridge entry.
			StateDialogTable.getInstance().deleteBridgeUuids(event.get("uuid").toString(), event.get("bridge_uuid").toString());
			StateDialogTable.getInstance().deleteBridgeUuid(event.get("uuid").toString());
		}

		if (isEventNotNeededByVCC(event)) {
			logger.debug("backend eventHandler: event:" + event.get("name").toString() + "  is AI channel related, not sending to VCC");
			return;
		}
		endTime = System.nanoTime();
		if (logger.isDebugEnabled()) {
			logger.debug("backend eventHandler: after channel events()  time in ms:" + (endTime -startTime)/1000000);
		}
		StateDialog response;
		// Operator precedence groups this as (backend_api is inboundCall) OR (name is not a common
		// channel event). Those events take callId from the uuid's StateDialogTable row, or "0"
		// when there is none. Other common channel events use the escaped uuid itself.
		if ((event.get("backend_api") != null) && (event.get("backend_api").toString().contentEquals("inboundCall")) ||
			(!isChannelCommonEvent(event.get("name").toString()))) {
			response = StateDialogTable.getInstance().get(event.get("uuid").toString());
			endTime = System.nanoTime();
			if (logger.isDebugEnabled()) {
				logger.debug("backend eventHandler: after StateDialogTable get()  time in ms:" + (endTime - startTime)/1000000);
			}
				if (response !=null && response.getCallId() !=null && !response.getCallId().isEmpty()) {
				event.put("callId", response.getCallId());
			} else {
				event.put("callId", "0");
			}
		}	else {
			if (event.get("uuid") != null && !event.get("uuid").toString().isEmpty()) {
				event.put("callId", BEManager.instance().escape(event.get("uuid").toString()));
			} else {
				event.put("callId", "0");
			}
		}
		
		// Common channel events need both backend_api and event_id to get a model, except for ASR
		// speech results. Without them, model stays null and nothing is sent. createConference
		// calls are never sent. connect calls use EventsConnectModel, except for DTMF.
		if (isChannelCommonEvent(event.get("name").toString())) {
			// An ASR speech result is recognised by asr_event_id and takes precedence over the
			// backend_api checks below.
			if (event.get("name").toString().equalsIgnoreCase("DETECTED_SPEECH") && event.get("asr_event_id") != null) {
				model = handleAsrEvent(event);
			} else if ((event.get("backend_api") != null) && (event.get("event_id") != null)) {
				if (event.get("backend_api").toString().equalsIgnoreCase("createConference")) {
					model = null;
				} else if (event.get("backend_api").toString().equalsIgnoreCase("connect") && !event.get("name").toString().equalsIgnoreCase("DTMF")) {
					model = new EventsConnectModel();
				} else if (event.get("name").toString().equalsIgnoreCase("DETECTED_SPEECH") || event.get("name").toString().equalsIgnoreCase("DETECTED_TONE"))	{
					model = handleDetectedSpeechEvent(event);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("event name:" + event.get("name"));
					}
					model = new EventsModel();
				}
			}	else {
				model = null;
			}
		} else if ((event.get("name").toString().equalsIgnoreCase("RECORD_STOP")) || 
			event.get("name").toString().equalsIgnoreCase("RECORD_DONE") || 
			event.get("name").toString().equalsIgnoreCase("RECORD_FAIL")) {
			model = handleRecordEvents(event);
		} else if ((event.get("name").toString().equalsIgnoreCase("PLAYBACK_START")) || 
			event.get("name").toString().equalsIgnoreCase("PLAYBACK_FAIL") || 
			event.get("name").toString().equalsIgnoreCase("PLAYBACK_STOP")) {
			 model = handlePlaybackEvents(event);
		} else if (event.get("name").toString().equalsIgnoreCase("START_MONITOR") || 
			event.get("name").toString().equalsIgnoreCase("STOP_MONITOR")) {
			model = handleSupervisorMonitorEvents(event);
		} else if (event.get("name").toString().equalsIgnoreCase("CHANNEL_BRIDGE") || 
									event.get("name").toString().equalsIgnoreCase("CHANNEL_UNBRIDGE")) {
			model = handleBridgeEvents(event);
		} else if (event.get("name").toString().equalsIgnoreCase("TTS_ERROR") || 
							event.get("name").toString().equalsIgnoreCase("TTS_BREAK") || 
							event.get("name").toString().equalsIgnoreCase("TTS_SUCCESS")) {
			model = handleTTSEvents(event);
		} else {
			// Names without a specific handler still get a plain EventsModel.
			model = new EventsModel();
		}
		// The model turns the event map into the outgoing result. That result is sent only if it
		// has restUrl and its result equals "0". The return on the other path skips the timing
		// log.
		if (model != null) {
			logger.debug("EventThread calling getModelData()");
			result = model.getModelData(event);
			if ((result.get("restUrl") != null) && (result.get("result").equals("0"))) {
				sendEvent(result);
				printEndTime(startTime);
				return;
			} else {
				return;
			}
		} else {
			// With no model, a hangup still deletes the uuid's dialog row, because sendEvent,
			// which normally does this, is not reached.
			if (event.get("name").toString().equalsIgnoreCase("CHANNEL_HANGUP")) {
				if (logger.isDebugEnabled()) {
					logger.debug("CHANNEL_HANGUP on internal channel uuid:" + event.get("uuid") + " clearing the stateDialog table");
				}
				StateDialogTable.getInstance().delete(event.get("uuid").toString());
			}
		} 
		printEndTime(startTime);
	}

	/**
	 * Reads camelCase keys such as userId, stationId, callId, confId, restUrl and vccUrl, unlike
	 * the snake_case keys of the raw event. In a data center of type 0, hangups and unbridges are
	 * first PUT to the farm front end of their domain, and a hangup then ends there after deleting
	 * its dialog row. Otherwise the target is the result's vccUrl or one derived from the domain.
	 * A hangup or AI_STOP deletes its dialog row after the send.
	 */
	private void sendEvent(Map<String, Object> result) {
		String response;
		String vccUrl;
		ConfigFarm farm;
		ConfigDomain domain  = null;

		if (ConfManager.instance().getDataCenterType() ==0) {
			logger.debug("POP Removing sipHeaders");
			result.remove("sipHeaders");
		}

		// The JSON body is built here, after sipHeaders is removed and before domainUid and vccUrl
		// are put into result below.
		JSONObject obj = new JSONObject(result);
		logger.debug("json to string:" + obj.toString());

		if(isChannelEvent(result.get("name").toString()) && ConfManager.instance().getDataCenterType() == 0) {
			// The domain lookup tries userId, then stationId, then callId, then confId, skipping
			// each one that is empty or "0". The first hit wins. With userId "0" and stationId
			// "17", the domain is resolved by station.
			if (result.get("userId") != null && !result.get("userId").toString().isEmpty() && !result.get("userId").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByUserUid(result.get("userId").toString());
			}
			if (domain == null && result.get("stationId") != null && !result.get("stationId").toString().isEmpty() && !result.get("stationId").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByStationUid(result.get("stationId").toString());
			}
			if (domain == null && result.get("callId") != null && !result.get("callId").toString().isEmpty() && !result.get("callId").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByCallId(result.get("callId").toString());
			}
			if (domain == null && result.get("confId") != null && !result.get("confId").toString().isEmpty() && !result.get("confId").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByConferenceUid(result.get("confId").toString());
			}
			result.put("domainUid", domain.getDomainUid());
			farm = ConfigFarmTable.instance().getByDomainUid(domain.getDomainUid());
			vccUrl = "http://" + farm.getFeVip() + ":8080/frontend/";

			if (logger.isDebugEnabled()) {
				logger.debug("Sending event to US FE [" + vccUrl + "] eventUrl [" + result.get("restUrl") + "]");
			}
			response = BEManager.instance().restVccPut(vccUrl, result.get("restUrl").toString(), obj, String.class);

			if (logger.isDebugEnabled()) {
				logger.debug("Response for the event  sent is [" + response + "]");
			}
			// A hangup ends after the front-end send. An unbridge falls through and is also sent
			// to the VCC URL below.
			if(result.get("name").toString().equalsIgnoreCase("CHANNEL_HANGUP") || result.get("name").toString().equalsIgnoreCase("AI_STOP")) {
				if (logger.isDebugEnabled()) {
					logger.debug("POP CHANNEL_HANGUP not sending to VCC, event processed for the uuid:" + result.get("uuid") + " clearing the stateDialog table");
				}
				StateDialogTable.getInstance().delete(result.get("uuid").toString());
				return;
			}
		}

		// A non-empty vccUrl other than "0" in the result wins. Otherwise the domain found above
		// is reused, or looked up in the same order, and the URL EnvManager derives from it is
		// stored back into result.
		if (result.get("vccUrl") != null && !result.get("vccUrl").toString().isEmpty() && !result.get("vccUrl").toString().contentEquals("0")) {
			vccUrl = result.get("vccUrl").toString();
		}	else {
			if (domain == null && result.get("userId") != null && !result.get("userId").toString().isEmpty() && !result.get("userId").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByUserUid(result.get("userId").toString());
			}
			if (domain == null && result.get("stationId") != null && !result.get("stationId").toString().isEmpty() && !result.get("stationId").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByStationUid(result.get("stationId").toString());
			}
			if (domain == null && result.get("callId") != null && !result.get("callId").toString().isEmpty() && !result.get("callId").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByCallId(result.get("callId").toString());
			}
			if (domain == null && result.get("confId") != null && !result.get("confId").toString().isEmpty() && !result.get("confId").toString().contentEquals("0")) {
				domain = ConfigDomainTable.instance().getByConferenceUid(result.get("confId").toString());
			}
			vccUrl = EnvManager.getInstance().getVccUrl(domain);
			result.put("vccUrl", vccUrl);
		}

		// With a null or empty URL nothing is sent, but a hangup still deletes its dialog row
		// below.
		if (vccUrl != null && !vccUrl.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Sending event to vccUrl [" + vccUrl + "] eventUrl [" + result.get("restUrl") + "]");
			}
			response = BEManager.instance().restVccPut(vccUrl, result.get("restUrl").toString(), obj, String.class);

			if (logger.isDebugEnabled()) {
				logger.debug("Response for the event  sent is [" + response + "]");
			}
		}
				
		if (result.get("name").toString().equalsIgnoreCase("CHANNEL_HANGUP") || 
			result.get("name").toString().equalsIgnoreCase("AI_STOP")) {
			if (logger.isDebugEnabled()) {
				logger.debug("CHANNEL_HANGUP event processed for the uuid:" + result.get("uuid") + " clearing the stateDialog table");
			}
			StateDialogTable.getInstance().delete(result.get("uuid").toString());
		}
	}

	/**
	 * Returns an empty string, so logging this runnable prints none of its event data.
	 */
	@Override
	public String toString() {
		return "";
	}
}
