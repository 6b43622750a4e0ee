/*
 * Builds the outgoing event map for playback events, accepting only PLAYBACK_START, PLAYBACK_STOP
 * and PLAYBACK_FAIL (case-insensitive). For an accepted event, ids and fail_reason default to "0",
 * and the REST path from eventId, userId, callId, confId, api, name and status is stored under
 * restUrl with result "0". Any other name returns a fresh map that holds only result "-1", and the
 * input map is never modified.
 */
package com.syratec.backend.model.events;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventsPlayFileModel implements
        EventsModelInterface
{
    private static final Logger logger = LoggerFactory.getLogger(EventsPlayFileModel.class);

    public Map<String, Object> getModelData(Map<String, Object> map)
    {
        logger.debug("EventsPlayFileModel");
        Map<String, Object> mapL = new HashMap<>();
        // name must be non-null, since it is dereferenced unchecked in this check.
        if (map.get("name").toString().equalsIgnoreCase("PLAYBACK_START") == true || map.get("name").toString().equalsIgnoreCase("PLAYBACK_STOP") == true || map.get("name").toString().equalsIgnoreCase("PLAYBACK_FAIL") == true)
        {
            // Each id below is copied when present with a non-empty toString, and otherwise stored
            // as "0".
            mapL.put("eventId", map.get("event_id"));
            if (map.get("user_id") != null && !map.get("user_id").toString().isEmpty())
            {
                mapL.put("userId", map.get("user_id"));
            }
            else
            {
                mapL.put("userId", "0");
            }
            if (map.get("conf_id") != null && !map.get("conf_id").toString().isEmpty())
            {
                mapL.put("confId", map.get("conf_id"));
            }
            else
            {
                mapL.put("confId", "0");
            }
            if (map.get("callId") != null && !map.get("callId").toString().isEmpty())
            {
                mapL.put("callId", map.get("callId"));
            }
            else
            {
                mapL.put("callId", "0");
            }
            if (map.get("vcc_url") != null && !map.get("vcc_url").toString().isEmpty())
            {
                mapL.put("vccUrl", map.get("vcc_url"));
            }
            else
            {
                mapL.put("vccUrl", "0");
            }
            // name, backend_api and ans_state are copied unchecked, so a missing one becomes null
            // and appears as the text "null" in the path.
            mapL.put("name", map.get("name"));
            mapL.put("api", map.get("backend_api"));
            mapL.put("status", map.get("ans_state"));
            // "call status" is only temporary, because httpResponseMessage is overwritten with
            // "play file status" after this block.
            mapL.put("httpResponseMessage", "call status");
            mapL.put("httpResponseCode", Integer.toString(HttpURLConnection.HTTP_OK));
            mapL.put("httpResponse", "OK");
            // fail_reason is kept for every accepted event, so START and STOP events normally
            // carry "0".
            if (map.get("fail_reason") != null && !map.get("fail_reason").toString().isEmpty())
            {
                mapL.put("fail_reason", map.get("fail_reason"));
            }
            else
            {
                mapL.put("fail_reason", "0");
            }
        }
        else
        {
            // Unlike the connect and general models, a rejection returns a new map rather than the
            // input, so the caller gets no eventId or other fields back.
            mapL.put("result", "-1");
            return mapL;
        }

        mapL.put("httpResponseMessage", "play file status");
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
        String eventurl = "/event" + "/" + mapL.get("eventId") + "/" + "user" + "/" + mapL.get("userId") + "/" + "call" + "/" + mapL.get("callId") + "/" + "conference" + "/" + mapL.get("confId") + "/" + mapL.get("api") + "/" + "name" + "/" + mapL.get("name") + "/" + "status" + "/" + mapL.get("status");
        // For example, a stop event with eventId 7 and callId abc gives
        // /event/7/user/0/call/abc/conference/0/<api>/name/PLAYBACK_STOP/status/<ans_state>.
        if (logger.isDebugEnabled())
            logger.debug("SENDING the Event:" + eventurl);

        // result "0" is only reached for the three accepted playback names.
        mapL.put("restUrl", eventurl);
        mapL.put("result", "0");
        return mapL;
    }
}
