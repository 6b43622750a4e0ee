/*
 * Builds the outgoing event map for answering-machine and tone detection results. Ids are copied
 * from the raw event map with "0" defaults, and status is then chosen from the detection data. A
 * DETECTED_TONE event is renamed DETECTED_SPEECH with status CONNECT_FAX, while a detected-speech
 * event takes its status from keywords found in body. The REST path is built from the final name
 * and status and stored under restUrl. Because backend_api is not checked, every call that
 * completes returns result "0".
 */
package com.syratec.backend.model.events;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class EventsDialAmdModel
 *  builds the event data for answering machine / tone detection results
 */
public class EventsDialAmdModel
    implements EventsModelInterface
{
    private static final Logger logger = LoggerFactory.getLogger(EventsDialAmdModel.class);

    /**
     * getModelData
     * return the data needed to create the event json
     *
     * @param map the data from RTC in the form of hashmap
     * @return the data needed to construct the reply
     */
    public Map<String, Object> getModelData(Map<String, Object> map ) {
        logger.debug("EventsDialAmdModel");
        // The output is a fresh map; the input map is only read and is never modified.
        Map<String, Object> mapL = new HashMap<>();
        mapL.put("eventId",map.get("event_id"));
        // A present, non-empty user_id is copied, and otherwise "0" is stored. conf_id, callId and
        // vcc_url below follow the same rule.
        if (map.get("user_id") != null && !map.get("user_id").toString().isEmpty()) {
            mapL.put("userId", map.get("user_id"));
        } else {
            mapL.put("userId", "0");
        }
        if (map.get("conf_id") != null && !map.get("conf_id").toString().isEmpty()) {
            mapL.put("confId", map.get("conf_id"));
        } else {
            mapL.put("confId","0");
        }
        // ans_state is stored as status here but is overwritten by speech_type a few lines below,
        // so it never reaches the output.
        mapL.put("name", map.get("name"));
        mapL.put("api", map.get("backend_api"));
        mapL.put("status", map.get("ans_state"));
        // number gets no default, so the key is absent when the input lacks it.
        if (map.get("number") != null && !map.get("number").toString().isEmpty()) {
            mapL.put("number", map.get("number"));
        }
        mapL.put("httpResponseMessage", "call status");
        mapL.put("httpResponseCode", Integer.toString(HttpURLConnection.HTTP_OK));
        mapL.put("httpResponse", "OK");
        if (map.get("callId") != null && !map.get("callId").toString().isEmpty()) {
            mapL.put("callId", map.get("callId"));
        } else {
            mapL.put("callId", "0");
        }


        if (map.get("vcc_url") != null && !map.get("vcc_url").toString().isEmpty())
        {
            mapL.put("vccUrl", map.get("vcc_url"));
        }else
        {
            mapL.put("vccUrl","0");
        }

        // status now comes from speech_type and is null when that key is absent; only the two
        // branches below can replace it.
        mapL.put("status",map.get("speech_type"));
        // name must be non-null. The tone check comes first, so a DETECTED_TONE event always ends
        // with status CONNECT_FAX and name DETECTED_SPEECH, whatever speech_type holds.
        if (map.get("name").toString().equalsIgnoreCase("DETECTED_TONE") == true) {
            logger.debug("EventsDialAmdModel FS_EVENT_DETECTED_TONE");
            //a detected tone is reported as a fax connection
            mapL.put("status", "CONNECT_FAX");
            mapL.put("name", "DETECTED_SPEECH");

        }
        else if (map.get("speech_type") != null && map.get("speech_type").toString().equalsIgnoreCase("detected-speech") == true)
        {
            // Body keywords are tested in a fixed order and the first match wins: Completion-Cause
            // or SILENCE gives CONNECT, UNKNOWN or AMD gives CONNECT_ANSWR_MACHN, HUMAN gives
            // CONNECT_VOICE, and FAX gives CONNECT_FAX. The match is case-sensitive, so a body
            // holding both AMD and HUMAN yields CONNECT_ANSWR_MACHN. With no match, status stays
            // "detected-speech".
            if (map.get("body") != null)
            {
                logger.debug("detected speach pricesisng body");

                if (map.get("body").toString().contains("Completion-Cause") == true) {
                    mapL.put("status", "CONNECT");
                } else {
                    if (map.get("body").toString().contains("SILENCE") == true) {
                        mapL.put("status", "CONNECT");
                    } else {
                        if (map.get("body").toString().contains("UNKNOWN") == true) {
                            //no confidence or we cannot decide
                            mapL.put("status", "CONNECT_ANSWR_MACHN");
                        } else {
                            if (map.get("body").toString().contains("AMD") == true) {
                                mapL.put("status", "CONNECT_ANSWR_MACHN");
                            } else {
                                if (map.get("body").toString().contains("HUMAN") == true) {
                                    mapL.put("status", "CONNECT_VOICE");
                                } else {
                                    if (map.get("body").toString().contains("FAX") == true) {
                                        mapL.put("status", "CONNECT_FAX");
                                    }
                                }
                            }
                        }
                    }
                }
                // The response message changes only when a speech body was processed; in every
                // other case it stays "call status".
                mapL.put("httpResponseMessage", "Outbound call status");
            }
        }
        //final url
        /*
        eventId
        userId
        callId
        conferenceId
        type
        name
        status
         */
        String eventurl = "/event" + "/" + mapL.get("eventId") + "/" + "user" + "/" + mapL.get("userId") + "/" + "call" + "/" + mapL.get("callId") + "/" + "conference" + "/" +  mapL.get("confId")  + "/" + mapL.get("api") + "/" + "name" + "/" + mapL.get("name") +  "/" + "status" + "/" + mapL.get("status");
        // The path uses the final name and status. For example, a tone event with eventId 7 and
        // callId abc gives
        // /event/7/user/0/call/abc/conference/0/<api>/name/DETECTED_SPEECH/status/CONNECT_FAX.
        if (logger.isDebugEnabled())
            logger.debug("SENDING the Event:" + eventurl);

        // restUrl and result are set only after every status decision is made.
        mapL.put("restUrl", eventurl);
        mapL.put("result", "0");
        return mapL;

    }


}
