/*
 * Receives FreeSWITCH event posts on /event and tags the logging context with the event's
 * identifiers. It hands the parsed fields to a new EventThreadManager, then answers with the
 * StateResultView view and result "0".
 */
package com.syratec.backend.controller.events;

import com.syratec.backend.controller.ControllerManager;
import com.syratec.backend.manager.EventThreadManager;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class EventsController {
    private static final Logger logger = LoggerFactory.getLogger(EventsController.class);

    @RequestMapping(value = "/event", method = RequestMethod.POST)
    public String eventHandler(@RequestBody String stringData, Map<String, String> data) {
        logger.debug("backend eventHandler");
        Map<String, String> eventData = ControllerManager.instance().convertFreeSWITCHPost(stringData);
        // Builds a tag such as "|uuid:abc|eventId:7". Each part is left out when its field is
        // missing, so with neither present tid stays empty. MDCFilter clears the MDC once the
        // request finishes.
        String tid = "";
        String uuid = eventData.get("uuid");
        if (uuid != null) {
            tid = tid + "|uuid:" + uuid;
        }
        String eventId = eventData.get("event_id");
        if (eventId != null) {
            tid = tid + "|eventId:" + eventId;
        }
        MDC.put("tid", tid);

        EventThreadManager eventMgr = new EventThreadManager();
        eventMgr.runEventThread(new HashMap<String, Object>(eventData));
        data.put("result", "0");
        return "StateResultView";
    }
}
