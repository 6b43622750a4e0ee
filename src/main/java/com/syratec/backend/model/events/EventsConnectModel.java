/*
 * Turns a raw call-event map, whose keys are snake_case such as event_id, sip_code and station_id,
 * into a new map of camelCase fields plus a REST path, for events whose backend_api is "connect".
 * Optional fields that are missing or empty are stored as the string "0", so those keys never hold
 * null. The path is built from eventId, userId, callId, confId, api, name and status, stored under
 * restUrl, and result is set to "0". A wrong API returns the caller's own map marked with result
 * "-1", and the single method keeps no state between calls.
 */
package com.syratec.backend.model.events;

import com.syratec.backend.manager.BEManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventsConnectModel
    implements EventsModelInterface
{
    private static final Logger logger = LoggerFactory.getLogger(EventsConnectModel.class);

    /**
     * getModelData
     * return the data needed to create the event json
     *
     * @param map the data from RTC in the form of hashmap
     * @return the data needed to construct the reply
     */

    public Map<String, Object> getModelData( Map<String, Object> map ) {
        // The API check runs before anything else, and backend_api must be present because it is
        // dereferenced unchecked. Any value other than "connect" (case-insensitive) writes result
        // "-1" into the caller's map and returns that same map, so callers must read result before
        // treating the map as event data.
        if (!map.get("backend_api").toString().equalsIgnoreCase("connect")) {
            logger.warn("EventsConnectModel Invalid API");
            map.put("result", "-1");
            return map;
        }
        logger.debug("EventsConnectModel");
        // From here on the input map is only read, so the returned map holds only the fields
        // copied below.
        Map<String, Object> mapL = new HashMap<>();
        mapL.put("eventId",map.get("event_id"));

        // Each optional field follows the same rule: it is copied when present with a non-empty
        // toString, and otherwise stored as "0". For example, an absent sip_code gives "0" and
        // "486" gives "486".
        if (map.get("sip_code") != null && !map.get("sip_code").toString().isEmpty()) {
            mapL.put("sip_code", map.get("sip_code"));
        } else {
            mapL.put("sip_code", "0");
        }
        if (map.get("timeout") != null && !map.get("timeout").toString().isEmpty()) {
            mapL.put("timeout", map.get("timeout"));
        } else {
            mapL.put("timeout", "0");
        }
        if (map.get("station_id") != null && !map.get("station_id").toString().isEmpty()) {
            mapL.put("stationId", map.get("station_id"));
        } else {
            mapL.put("stationId", "0");
        }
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
        if (map.get("vcc_url") != null && !map.get("vcc_url").toString().isEmpty()) {
            mapL.put("vccUrl", map.get("vcc_url"));
        } else {
            mapL.put("vccUrl","0");
        }
        // name, backend_api and ans_state are copied without checks, so a missing one is stored as
        // null and shows up as the text "null" in the path.
        mapL.put("name", map.get("name"));
        mapL.put("api", map.get("backend_api"));
        mapL.put("status", map.get("ans_state"));
        // number has no "0" default, so the key is simply absent when the input lacks it.
        if (map.get("number") != null && !map.get("number").toString().isEmpty()) {

            mapL.put("number",map.get("number"));
        }
        // These three fixed fields describe an HTTP 200 reply, and Integer.toString stores the
        // code as the string "200".
        mapL.put("httpResponseMessage", "call status");
        mapL.put("httpResponseCode", Integer.toString(HttpURLConnection.HTTP_OK));
        mapL.put("httpResponse", "OK");
        if (map.get("callId") != null && !map.get("callId").toString().isEmpty()) {
            mapL.put("callId", map.get("callId"));
        } else {
            mapL.put("callId", "0");
        }
        // name must be non-null, since it is dereferenced here and below. For CHANNEL_ANSWER, the
        // remote media IP and port are joined with a colon into laddr, and a missing part appears
        // as the text "null".
        if (map.get("name").toString().equalsIgnoreCase("CHANNEL_ANSWER") == true) {
           String laddr = map.get("remote_media_ip") + ":" + map.get("remote_media_port");
            mapL.put("laddr", laddr);
        }

        // For DTMF events, the sequence number and the digit are both defaulted to "0", and the
        // digit is copied as received without conversion.
        if (map.get("name").toString().equalsIgnoreCase("DTMF") == true) {
            //we need to check the SequenceNumber
            if (map.get("dtmf_seq") != null && !map.get("dtmf_seq").toString().isEmpty()) {
                mapL.put("sequenceNum", map.get("dtmf_seq"));
            } else {
                mapL.put("sequenceNum","0");
            }
            if (map.get("dtmf") != null && !map.get("dtmf").toString().isEmpty()) {
                mapL.put("dtmf", map.get("dtmf"));
            } else {
                mapL.put("dtmf","0");
            }

        }
        // Like number, region is only added when it is non-empty.
        if (map.get("region") != null && !map.get("region").toString().isEmpty()) {
            mapL.put("region", map.get("region"));
        }
        mapL.put("ipv4", map.get("ipv4"));
        mapL.put("uuid", map.get("uuid"));
        if (logger.isDebugEnabled())
        {
            logger.debug("stationId:" + mapL.get("stationId") + "," + " ipv4:" + map.get("ipv4") + "," + " uuid:" + map.get("uuid"));
        }

        // CHANNEL_CREATE adds nothing to the output; it only logs uuid and station_id at debug
        // level.
        if (map.get("name").toString().equalsIgnoreCase("CHANNEL_CREATE") == true )
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("backend CallbackEventsModel uuid:" + map.get("uuid").toString() + ", station_id:" + map.get("station_id"));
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
        // The path has no label before the api value, so that value sits alone between the
        // conference id and "name". For example, eventId 7, userId "0", callId abc, confId "0",
        // api connect, name CHANNEL_ANSWER and status answered give
        // /event/7/user/0/call/abc/conference/0/connect/name/CHANNEL_ANSWER/status/answered.
        // parseJson only runs when debug is enabled.
        if (logger.isDebugEnabled()) {logger.debug("SENDING Event ["  + eventurl + "] {" + BEManager.instance().parseJson(mapL) + "} "); }


        // restUrl and result are added last, so the debug JSON above does not contain them.
        mapL.put("restUrl", eventurl);
        mapL.put("result", "0");
        return mapL;

    }


}
