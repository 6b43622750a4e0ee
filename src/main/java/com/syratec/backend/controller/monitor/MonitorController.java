/*
 * Serves two GET monitoring endpoints whose return values are written straight to the response
 * body instead of being resolved as views: a fixed liveness reply and a hard-coded build version.
 */
package com.syratec.backend.controller.monitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MonitorController {

	private static final Logger logger = LoggerFactory.getLogger(MonitorController.class);

	private static final String V1_HEARTBEAT = "/v1/heartbeat";

	private static final String V1_BUILD_VERSION = "/v1/buildVersion";

	@RequestMapping(value = V1_HEARTBEAT, method = RequestMethod.GET)
	@ResponseBody
	public String heartbeat() {
		// A constant reply shows only that requests reach this controller; nothing else is
		// checked.
		return "OK";
	}

	@RequestMapping(value = V1_BUILD_VERSION, method = RequestMethod.GET)
	@ResponseBody
	public String version() {
		// The value is a literal, so it changes only when this source is edited.
		final String buildVersion = "1.167 Tue Mar 31 05:00:31 MSK 2020";
		logger.debug("The build version is [" + buildVersion + "] ");
		return buildVersion;
	}

}
