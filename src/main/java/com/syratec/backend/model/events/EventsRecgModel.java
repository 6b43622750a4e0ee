/*
 * Builds an event description from request parameters. It copies name, backend_api and ans_state,
 * and prefers asr_event_id over event_id. Missing user, conference and vcc url values get the
 * default "0", and the body is URL-decoded as UTF-8. A REST path is then assembled from the
 * collected values. The returned map carries that path under restUrl and always holds "0" under
 * result.
 */
package com.syratec.backend.model.events;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventsRecgModel implements EventsModelInterface {

	private final static Logger logger = LoggerFactory.getLogger(EventsRecgModel.class);

	public Map<String, Object> getModelData(Map<String, Object> params) {
		if (logger.isDebugEnabled()) {
			logger.debug("EventsStartRecgModel");
		}
		HashMap<String, Object> result = new HashMap<String, Object>();

		result.put("name", params.get("name"));
		result.put("api", params.get("backend_api"));
		result.put("status", params.get("ans_state"));

		// asr_event_id wins when it is present and non-empty; otherwise event_id is used, even if
		// it is null.
		if(params.get("asr_event_id") != null && !(params.get("asr_event_id").toString().isEmpty())){
			result.put("eventId", params.get("asr_event_id"));
		}else{
			result.put("eventId", params.get("event_id"));
		}
		if(params.get("user_id") != null && !(params.get("user_id").toString().isEmpty())){
			result.put("userId", params.get("user_id"));
		}else
			result.put("userId", "0");
		if(params.get("conf_id") != null && !(params.get("conf_id").toString().isEmpty())){
			result.put("confId", params.get("conf_id"));
		}else
			result.put("confId", "0");
		// callId gets no default, so when it is absent, string concatenation below writes "null"
		// into the call segment of the path.
		if(params.get("callId") != null && !(params.get("callId").toString().isEmpty())){
			result.put("callId", params.get("callId"));
		}
		if(params.get("vcc_url") != null && !(params.get("vcc_url").toString().isEmpty())){
			result.put("vccUrl", params.get("vcc_url"));
		}else
			result.put("vccUrl", "0");

		if(params.get("asr_completion_cause") != null && !(params.get("asr_completion_cause").toString().isEmpty())){
			result.put("cause", params.get("asr_completion_cause"));
		}
		if(params.get("speech_type") != null && !(params.get("speech_type").toString().isEmpty())){
			result.put("speechType", params.get("speech_type"));
		}

		if(params.get("body") != null && !(params.get("body").toString().isEmpty())){
			try {
				result.put("body", URLDecoder.decode(params.get("body").toString(), StandardCharsets.UTF_8.name()));

			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				logger.warn("Can't decode body: " + params.get("body"));
			}


		}

		// Example: eventId 5, userId 7, callId c1, confId 0, api start, name n and status up give
		// /event/5/user/7/call/c1/conference/0/start/name/n/status/up.
		String eventsPath = "/event/"+ result.get("eventId")+"/user/"+result.get("userId")+"/call/"+result.get("callId")+
				"/conference/"+result.get("confId")+"/"+result.get("api")+"/name/"+result.get("name")+"/status/"+result.get("status");

		if (logger.isDebugEnabled()) {
			logger.debug("SENDING the Event:" + eventsPath);
		}
		result.put("restUrl", eventsPath);
		result.put("result", "0");

		return result;
	}

}
