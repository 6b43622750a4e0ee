/*
 * Converts a raw call-event map into the outgoing event map for the general call API, defaulting
 * missing ids to "0" and adding handling per event name for DTMF digits, recording results, the
 * answer media address, AI start and stop renames, and hangup results. On hangup, the SIP code is
 * turned into a result string through the error-code table, then the environment config, then
 * UNKNOWN_ERROR, and SIP BYE headers are decoded into sipHeaders. The path built from the final
 * fields goes under restUrl with result "0". A CHANNEL_ANSWER without a usable callId instead
 * returns the input map marked "-1".
 */
package com.syratec.backend.model.events;

import com.syratec.backend.db.tables.ConfigSipProviderErrorCodesTable;
import com.syratec.backend.manager.BEManager;
import com.syratec.backend.manager.EnvManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventsModel
    implements EventsModelInterface
{
    private static final Logger logger = LoggerFactory.getLogger(EventsModel.class);

    /**
     * The lookup order yields a non-null string: a negative code returns UNKNOWN_ERROR without any
     * lookup, then the DB table is tried, then EnvManager, and finally UNKNOWN_ERROR. For example,
     * code 486 with no entry in either source yields UNKNOWN_ERROR.
     */
    private String mapSipCodeToVccCode(int sipCode)
    {
        if (logger.isDebugEnabled())
            logger.debug("SIP CODE to look in the DB:" + sipCode);
        if (sipCode < 0) // invalid sip code, error
            return "UNKNOWN_ERROR";

        String resultStr = ConfigSipProviderErrorCodesTable.instance().getResultString(sipCode);
        if (resultStr == null)
            // fall back to the environment configuration
            resultStr = EnvManager.getInstance().getResultString(sipCode);

        if (resultStr == null)
            // code not found
            resultStr = "UNKNOWN_ERROR";

        return resultStr;
    }

    /**
     * getModelData
     * return the data needed to create the event json
     *
     * FreeSwitch Events to PCC Events
     *
     * @param map the data from RTC in the form of hashmap
     * @return the data needed to construct the reply
     */
    public Map<String, Object> getModelData(Map<String, Object> map)
    {
        logger.debug("EventsModel");

        // A CHANNEL_ANSWER whose callId is null, empty or "0" is rejected by marking the caller's
        // map with result "-1" and returning it. Other events without a callId continue and later
        // get callId "0"; name is only dereferenced here when callId is unusable.
        if (map.get("callId") == null || map.get("callId").toString().isEmpty() || map.get("callId").toString().contentEquals("0"))
        {
            if (map.get("name").toString().equalsIgnoreCase("CHANNEL_ANSWER") == true)
            {
                logger.debug("CHANNEL_ANSWER event with callId 0");
                map.put("result", "-1");
                return map;
            }
        }

        Map<String, Object> mapL = new HashMap<>();
        Map<String, Object> sipHeaders = new HashMap<>();

        String cause;
        int sip_code;
        // sip_code is kept as received or defaulted to "0". On hangup it is parsed with
        // Integer.parseInt, so a non-numeric value throws NumberFormatException there.
        if (map.get("sip_code") != null && !map.get("sip_code").toString().isEmpty())
        {
            mapL.put("sip_code", map.get("sip_code"));
        }
        else
        {
            mapL.put("sip_code", "0");
        }

        mapL.put("eventId", map.get("event_id"));
        if (map.get("timeout") != null && !map.get("timeout").toString().isEmpty())
        {
            mapL.put("timeout", map.get("timeout"));
        }
        else
        {
            mapL.put("timeout", "0");
        }
        if (map.get("user_id") != null && !map.get("user_id").toString().isEmpty())
        {
            mapL.put("userId", map.get("user_id"));
        }
        else
        {
            mapL.put("userId", "0");
        }

        if (map.get("station_id") != null && !map.get("station_id").toString().isEmpty())
        {
            mapL.put("stationId", map.get("station_id"));
        }
        else
        {
            mapL.put("stationId", "0");
        }

        if (map.get("conf_id") != null && !map.get("conf_id").toString().isEmpty())
        {
            mapL.put("confId", map.get("conf_id"));
        }
        else
        {
            mapL.put("confId", "0");
        }

        // name must be non-null from here on. For DTMF, the digit is passed through
        // BEManager.convertDTMF, and both it and the sequence number default to "0".
        if (map.get("name").toString().equalsIgnoreCase("DTMF") == true)
        {
            //we need to check the SequenceNumber
            if (map.get("dtmf_seq") != null && !map.get("dtmf_seq").toString().isEmpty())
            {
                mapL.put("sequenceNum", map.get("dtmf_seq"));
            }
            else
            {
                mapL.put("sequenceNum", "0");
            }
            if (map.get("dtmf") != null && !map.get("dtmf").toString().isEmpty())
            {
                mapL.put("dtmf", BEManager.instance().convertDTMF(map.get("dtmf").toString()));
            }
            else
            {
                mapL.put("dtmf", "0");
            }
        }

        // For recording events, record_ms defaults to "0". fail_reason is normalised: HANGUP,
        // INITIAL_MAX_SILENCE, MAX_SILENCE and MAX_TIME are kept as they are, any other non-empty
        // value becomes INTERCEPT (for example "DISK_FULL" becomes INTERCEPT), and an absent or
        // empty value becomes "0".
        if (map.get("name").toString().equalsIgnoreCase("RECORD_DATA") == true
                || map.get("name").toString().equalsIgnoreCase("RECORD_STOP") == true
                || map.get("name").toString().equalsIgnoreCase("RECORD_FAIL") == true)
        {
            if (map.get("record_ms") != null && !map.get("record_ms").toString().isEmpty())
            {
                mapL.put("record_ms", map.get("record_ms"));
            }
            else
            {
                mapL.put("record_ms", "0");
            }
            // Objects.toString with a null default keeps cause null for an absent key instead of
            // producing the text "null".
            cause = Objects.toString(map.get("fail_reason"), null);
            if (cause != null && !cause.isEmpty())
            {
                if (cause.equals("HANGUP") == true || cause.equals("INITIAL_MAX_SILENCE") == true || cause.equals("MAX_SILENCE") == true || cause.equals("MAX_TIME") == true)
                {
                    //ok
                } else
                {
                    cause = "INTERCEPT";
                }
            }
            else
            {
                cause = "0";
            }
            mapL.put("cause", cause);

        }
        // Incoming sipHeaders are copied as they are; on CHANNEL_HANGUP they are replaced by the
        // map of decoded BYE headers built below.
        if (map.get("sipHeaders") != null)
        {
            mapL.put("sipHeaders", map.get("sipHeaders"));
            if (logger.isDebugEnabled())
                logger.debug("sipHeaders found in the data...copying to map:" + mapL.get("sipHeaders"));
        }
        mapL.put("ipv4", map.get("ipv4"));
        mapL.put("uuid", map.get("uuid"));

        mapL.put("api", map.get("backend_api"));

        // A missing ans_state defaults to "answered"; on hangup, status is overwritten with the
        // mapped result.
        if (map.get("ans_state") != null)
        {
            mapL.put("status", map.get("ans_state"));
        }
        else
        {
            mapL.put("status", "answered");
        }
        if (map.get("number") != null && !map.get("number").toString().isEmpty())
        {
            mapL.put("number", map.get("number"));

        }
        // For DETECTED_SILENCE, cause carries speech_type, which may be null.
        if (map.get("name").toString().equalsIgnoreCase("DETECTED_SILENCE") == true)
        {
            mapL.put("cause", map.get("speech_type"));
        }


        // Only one branch of this chain applies: CHANNEL_ANSWER sets laddr as ip:port,
        // CHANNEL_BRIDGE with backend_api exactly "ai_connect" is renamed, and CHANNEL_HANGUP gets
        // result mapping. backend_api must be non-null whenever the bridge check is reached.
        if (map.get("name").toString().equalsIgnoreCase("CHANNEL_ANSWER") == true)
        {
            String laddr = map.get("remote_media_ip") + ":" + map.get("remote_media_port");
            mapL.put("laddr", laddr);
        }
        else
        {
            if (map.get("name").toString().equalsIgnoreCase("CHANNEL_BRIDGE") == true && map.get("backend_api").toString().contentEquals("ai_connect") == true)
            {
                // The rename is written into the caller's map, and name is copied from that map
                // further down, so AI_START reaches both the output and the path.
                map.put("name","AI_START");
            }
            else
            {
                if (map.get("name").toString().equalsIgnoreCase("CHANNEL_HANGUP") == true)
                {
                    // A hangup on ai_connect is renamed AI_STOP but still goes through the full
                    // hangup handling below.
                    if (map.get("backend_api").toString().contentEquals("ai_connect") == true)
                        map.put("name","AI_STOP");
                    // map the SIP code to a VCC result unless a cause is given with no SIP code
                    sip_code = Integer.parseInt(mapL.get("sip_code").toString());
                    // For example, sip_code "0" with cause NORMAL_CLEARING sets status to
                    // NORMAL_CLEARING, while sip_code "486", or "0" with no cause, goes through
                    // mapSipCodeToVccCode.
                    if (sip_code == 0 && map.get("cause") != null && !map.get("cause").toString().isEmpty())
                    {
                        mapL.put("status", map.get("cause"));
                    }
                    else
                    {
                        mapL.put("status", mapSipCodeToVccCode(sip_code));
                    }
                    // cause mirrors the final status, so both fields carry the same hangup result.
                    mapL.put("cause", mapL.get("status"));
                    if (map.get("disposition") != null && !map.get("disposition").toString().isEmpty())
                    {
                        mapL.put("disposition", map.get("disposition"));
                    }
                    // collect the SIP BYE headers (variable_sip_bye_h_*) as decoded sipHeaders

                    for (String key : map.keySet())
                    {
                        // The key is split on the prefix, and array[1] is the header name; for
                        // example, variable_sip_bye_h_X-Reason yields X-Reason.
                        if (key.contains("variable_sip_bye_h_"))
                        {
                            String[] array = key.split("variable_sip_bye_h_");
                            logger.info("KEY:" + key);
                            if (array[1] != null && !array[1].isEmpty() && map.get(key) != null)
                            {
                                String headerValue = "";
                                try
                                {
                                    // Values are URL-decoded as UTF-8, so "a%20b" and "a+b" both
                                    // become "a b". A malformed escape such as "%zz" throws
                                    // IllegalArgumentException, and the raw value is kept instead.
                                    headerValue = URLDecoder.decode(map.get(key).toString(), "UTF-8");
                                }
                                catch (UnsupportedEncodingException | IllegalArgumentException e)
                                {
                                    logger.warn("Error decoding the sip header:" + array[1] + " value:" + map.get(key).toString());
                                    headerValue = map.get(key).toString();
                                }

                                if (logger.isDebugEnabled())
                                    logger.debug("EventsModel CHANNEL_HANGUP UUI header:" + array[1] + " value:" + headerValue);
                                // A header that repeats under the same name keeps whichever value
                                // the key iteration visits last.
                                sipHeaders.put(array[1], headerValue);
                            }

                        }
                    }

                    //we will put always this
                    mapL.put("sipHeaders", sipHeaders);

                }
            }
        }
        // name is read from the input map only after the AI renames, so the output reflects them.
        mapL.put("name", map.get("name"));

        mapL.put("httpResponseMessage", "call status");
        mapL.put("httpResponseCode", Integer.toString(HttpURLConnection.HTTP_OK));
        mapL.put("httpResponse", "OK");

        // A "0" callId from a non-answer event passes through unchanged, and a missing or empty
        // one becomes "0".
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

        if (map.get("region") != null && !map.get("region").toString().isEmpty())
        {
            mapL.put("region", map.get("region"));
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
        String eventurl = "/event" + "/" + mapL.get("eventId") + "/" + "user" + "/" + mapL.get("userId") + "/" + "call" + "/" + mapL.get("callId") + "/" + "conference" + "/" + mapL.get("confId") + "/" + mapL.get("api") + "/" + "name" + "/" + mapL.get("name") + "/" + "status" + "/" + mapL.get("status");


        // For example, a hangup with eventId 7 and callId abc whose SIP code maps to result R
        // gives /event/7/user/0/call/abc/conference/0/<api>/name/CHANNEL_HANGUP/status/R.
        if (logger.isDebugEnabled())
            logger.debug("EventsModel SENDING the Event:" + eventurl);

        // result "0" marks a built event, while the early CHANNEL_ANSWER rejection above uses
        // "-1".
        mapL.put("restUrl", eventurl);
        mapL.put("result", "0");
        return mapL;
    }
}
